/*
 * Update notification carrying a key and the value to put into the named cache; getUpdateOperation
 * reports UPDATE_PUT (1) so receivers can tell it from removes.
 */
package net.privatra.commons.cache.multi;

public class PutCacheNotification extends UpdateCacheNotification {
	private Object key;

	private Object object;

	public PutCacheNotification(String domain, String groupName,
			String cacheName, Object key, Object object) {
		super(domain, groupName, cacheName);
		this.key = key;
		this.object = object;
	}

	@Override
	public int getUpdateOperation() {
		return UpdateCacheNotification.UPDATE_PUT;
	}

	public Object getKey() {
		return key;
	}

	public Object getObject() {
		return object;
	}
}
