/*
 * Base for cache update notifications: it reports OPERATION_UPDATE, passes the domain to
 * AbstractCacheNotification, and keeps the group and cache names that say which cache is affected.
 */
package net.privatra.commons.cache.multi;

public abstract class UpdateCacheNotification extends
		AbstractCacheNotification {
	/**
	 * 表明是放入cache中
	 */
	public static final int UPDATE_PUT = 1;

	/**
	 * 表明是清除 cache中
	 */
	public static final int UPDATE_CLEAR = 0;

	/**
	 * 表明是从cache中移除
	 */
	public static final int UPDATE_REMOVE = -1;

	/**
	 * 缓存所属的组名
	 */
	private String groupName;

	/**
	 * 缓存所属的分组名
	 */
	private String cacheName;

	public UpdateCacheNotification(String domain, String groupName,
			String cacheName) {
		super(domain);
		this.groupName = groupName;
		this.cacheName = cacheName;
	}

	public int getOperation() {
		return CacheNotification.OPERATION_UPDATE;
	}

	/**
	 * The shown subclasses return UPDATE_PUT or UPDATE_REMOVE.
	 */
	public abstract int getUpdateOperation();

	public String getCacheName() {
		return cacheName;
	}

	public String getGroupName() {
		return groupName;
	}
}
