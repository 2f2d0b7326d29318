/*
 * Update notification naming a cache; MultiCache.clear sends it, and receivers clear their local
 * copy of that cache.
 */
package net.privatra.commons.cache.multi;

public class ClearCacheNotification extends UpdateCacheNotification
{
	public ClearCacheNotification(String domain, String groupName, String cacheName)
	{
		super(domain, groupName, cacheName);
	}
	
	/**
	 * UPDATE_CLEAR selects the clear branch in handleUpdate.
	 */
	public int getUpdateOperation()
	{
		return UpdateCacheNotification.UPDATE_CLEAR;
	}
}
