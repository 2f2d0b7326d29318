/*
 * Abstract transport for notifications: subclasses implement send, start and shutDown, and pass
 * incoming notifications to receive, which forwards them to the single receiver set by
 * setReceiver.
 */
package net.privatra.commons.cache.multi;

public abstract class Communicator
{
	private CacheNotificationReceiver receiver = null;

	/**
	 * 数据发送
	 * @param notification
	 */
	public abstract void send(CacheNotification notification);

	/**
	 * 开始运行
	 *
	 */
	public abstract void start();

	/**
	 * 停止运行
	 *
	 */
	public abstract void shutDown();

	/**
	 * 设置接收响应
	 * @param receiver
	 */
	public void setReceiver(CacheNotificationReceiver receiver)
	{
		this.receiver = receiver;
	}

	/**
	 * 接收请求
	 * @param notification
	 */
	protected void receive(CacheNotification notification)
	{
		receiver.receiveNotification(notification);
	}

}
