/*
 * Callback interface with paired before and after hooks around opening a connection, closing it
 * and executing a statement.
 */
package net.privatra.commons.jdbc.datasource.delegating;

/**
 * 数据库操作监听接口
 *
 */
public interface RdbmsOperationMonitor {
	public void beforeNewConnection();
	public void afterNewConnection();
	public void beforeCloseConnection();
	public void afterCloseConnection();
	public void beforeExecute();
	public void afterExecute();
	
}
