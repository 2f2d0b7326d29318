/*
 * Serializable message carrying a domain and an operation code, which the receiving manager uses
 * to choose and cast its handler.
 */
package net.privatra.commons.cache.multi;

import java.io.Serializable;

public interface CacheNotification extends Serializable
{

	public static final int OPERATION_CREATE = 1;

	public static final int OPERATION_DELETE = -1;

	public static final int OPERATION_UPDATE = 0;

	/**
	 * 指明本通知是删除还是创建操作
	 * CacheNotification.OPERATION_CREATE为创建操作
	 * CacheNotification.OPERATION_DELETE为删除操作
	 * @return
	 */
	public int getOperation();

	/**
	 * 本通知所属的域
	 * 
	 * @return
	 */
	public String getDomain();
}
