/*
 * Update notification carrying only the key to remove from the named cache; getUpdateOperation
 * reports UPDATE_REMOVE (-1).
 */
package net.privatra.commons.cache.multi;

public class RemoveCacheNotification extends UpdateCacheNotification {

	// 被移除的key
	private Object key = null;

	public RemoveCacheNotification(String domain, String groupName,
			String cacheName, Object key) {
		super(domain, groupName, cacheName);
		this.key = key;
	}

	@Override
	public int getUpdateOperation() {
		return UpdateCacheNotification.UPDATE_REMOVE;
	}

	public Object getKey() {
		return key;
	}
}
