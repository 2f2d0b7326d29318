/*
 * Carries a whole cache object and the group it belongs to; handleCreate stores that cache under
 * its own name in the group, creating the group if needed, unless a cache of that name already
 * exists there.
 */
package net.privatra.commons.cache.multi;

import net.privatra.commons.cache.Cache;

/**
 * 建立缓存的通知
 * 
 */
public class CreateCacheNotification extends AbstractCacheNotification
{
	
	/**
	 * 本操作对应的组名
	 */
	private String groupName;

	/**
	 *  本操作对应的缓存对象
	 */
	private Cache cache;

	public CreateCacheNotification(String domain, String groupName, Cache cache)
	{
		super(domain);
		this.groupName = groupName;
		this.cache = cache;
	}
	
	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.multi.CacheNotification#getOperation()
	 */
	public int getOperation()
	{
		return CacheNotification.OPERATION_CREATE;
	}

	/**
	 *  本操作对应的缓存对象
	 */
	public Cache getCache()
	{
		return this.cache;
	}

	/**
	 * 本操作对应的组名
	 */
	public String getGroupName()
	{
		return this.groupName;
	}
}
