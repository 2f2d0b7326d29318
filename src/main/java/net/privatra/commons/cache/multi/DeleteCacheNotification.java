/*
 * Names a cache by group and cache name; removeCache sends it, and a receiving manager in the same
 * domain drops that cache and its monitor entry.
 */
package net.privatra.commons.cache.multi;

public class DeleteCacheNotification extends AbstractCacheNotification
{
	
	/**
	 * 本操作对应的组名
	 */
	private String groupName;

	/**
	 *  本操作对应的缓存名称
	 */
	private String cacheName;

	public DeleteCacheNotification(String domain, String groupName, String cacheName)
	{
		super(domain);
		this.groupName = groupName;
		this.cacheName = cacheName;
	}

	/* (non-Javadoc)
	 * @see net.privatra.commons.cache.multi.CacheNotification#getOperation()
	 */
	public int getOperation()
	{
		return CacheNotification.OPERATION_DELETE;
	}

	/**
	 *  本操作对应的缓存名称
	 */
	public String getCacheName()
	{
		return this.cacheName;
	}

	/**
	 * 本操作对应的组名
	 */
	public String getGroupName()
	{
		return this.groupName;
	}
	
}
