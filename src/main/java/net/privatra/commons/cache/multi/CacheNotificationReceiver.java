/*
 * Callback to which a Communicator hands each incoming notification.
 */
package net.privatra.commons.cache.multi;

public interface CacheNotificationReceiver
{
	public void receiveNotification(CacheNotification notification);
}
