package net.privatra.commons.jdbc.datasource.delegating;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;

/**
 * 代理数据源类
 *
 */
public class DelegatingDataSource implements DataSource, InitializingBean,BeanNameAware {

	/**
	 * 日志
	 */
	protected Log logger = LogFactory.getLog(getClass());

	/**DataSource对象属性*/
	private DataSource nest = null;
	/**代理数据源名称*/
	private String beanName= null;

	/**设置是否是只读*/
	private boolean readOnly=false;
	/**数据库事物隔离级别*/
	private int isolationLevel=-1;
	/**应用程序字符集*/
	private String applicationCharset=null;
	/**数据库字符集*/
	private String databaseCharset=null;
	

	/**
	 * Stays null unless a monitor is injected through setMonitor.
	 */
	private RdbmsOperationMonitor monitor=null;

	/**
	 * 默认构造函数
	 * 
	 */
	public DelegatingDataSource() {
	}

	/**
	 * 构造函数，初始化被代理的DataSource
	 * 
	 * @param ds
	 *            DataSource
	 */
	public DelegatingDataSource(DataSource ds) {
		this.nest = ds;
	}
	/**
	 * @return Returns the monitor.
	 */
	public RdbmsOperationMonitor getMonitor() {
		return monitor;
	}

	/**
	 * @param monitor The monitor to set.
	 */
	public void setMonitor(RdbmsOperationMonitor monitor) {
		this.monitor = monitor;
	}
	/**
	 * @return Returns the applicationCharset.
	 */
	public String getApplicationCharset() {
		return applicationCharset;
	}
	/**
	 * @param applicationCharset The applicationCharset to set.
	 */
	public void setApplicationCharset(String applicationCharset) {
		this.applicationCharset = applicationCharset;
	}
	/**
	 * @return Returns the databaseCharset.
	 */
	public String getDatabaseCharset() {
		return databaseCharset;
	}
	/**
	 * @param databaseCharset The databaseCharset to set.
	 */
	public void setDatabaseCharset(String databaseCharset) {
		this.databaseCharset = databaseCharset;
	}
	/**
	 * @return Returns the readOnly.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @param readOnly The readOnly to set.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	/**
	 * @return Returns the isolationLevel.
	 */
	public int getIsolationLevel() {
		return isolationLevel;
	}

	/**
	 * @param isolationLevel The isolationLevel to set.
	 */
	public void setIsolationLevel(int isolationLevel) {
		// Expects one of the java.sql.Connection TRANSACTION_* constants, or -1 to keep the
		// driver's default isolation.
		this.isolationLevel = isolationLevel;
	}
	/**
	 * 设置被代理的DataSource
	 * 
	 * @param ds
	 */
	public void setDelegate(DataSource ds) {
		this.nest = ds;
	}

	/**
	 * 获取被代理的DataSource
	 * 
	 * @return
	 */
	public DataSource getDelegate() {
		return nest;
	}

	/**
	 * 代理getConnection，取得一个连接
	 * 
	 * @return Connection
	 */
	public Connection getConnection() throws SQLException {
		// Throws NullPointerException if no delegate is set. afterPropertiesSet guards against
		// this only when the object is created as a Spring bean.
		Connection conn=getDelegate().getConnection();
		// The settings are applied to the raw connection before it is wrapped, so every returned
		// connection already has them.
		customize(conn);
		// Each call builds a new wrapper, which is given this data source as well as the raw
		// connection.
		return new DelegatingConnection(conn,this);	

	}

	/**
	 * 代理getConnection，取得一个带有用户名，密码的连接
	 * 
	 * @return Connection
	 */
	public Connection getConnection(String username, String password)
			throws SQLException {
		Connection conn=getDelegate().getConnection(username,
				password);
		// The same customization as the no-argument variant, so both paths return connections with
		// identical settings.
		customize(conn);
		return new DelegatingConnection(conn,this);	
	}
	/**
	 * An isolation level of -1 leaves the driver default in place. When readOnly is false the
	 * connection's mode is left untouched; it is not forced to writable.
	 */
	protected void customize(Connection conn) throws SQLException{
		if (getIsolationLevel() != -1) {
			conn.setTransactionIsolation(getIsolationLevel());
		}
		if (isReadOnly()) {
			conn.setReadOnly(true);
		}
	}

	/* （非 Javadoc）
	 * @see org.springframework.beans.factory.BeanNameAware#setBeanName(java.lang.String)
	 */
	public void setBeanName(String beanName) {
		this.beanName=beanName;
		
	}
	public String getBeanName() {
		return beanName;
	}
	/** 
	 * 初始化后的动作（非 Javadoc）
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		// Fails at container startup when no delegate is configured, rather than at the first
		// getConnection.
		if(nest == null){
			throw new IllegalStateException("属性delegate不能为空");
		}
		
	}
	/**
	 * 返回最大等待时间(秒)（几非 Javadoc）
	 * @see javax.sql.DataSource#getLoginTimeout()
	 */
	public int getLoginTimeout() throws SQLException {
		// These pass-throughs act on the delegate itself, so a timeout or log writer set here is
		// shared by everyone using the delegate.
		return getDelegate().getLoginTimeout();
	}
	/**
	 * 设置最大等待时间(秒)
	 * （几非 Javadoc）
	 * @see javax.sql.DataSource#setLoginTimeout(int)
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		getDelegate().setLoginTimeout(seconds);		
	}
	/**
	 * 取得日志流
	 * （几非 Javadoc）
	 * @see javax.sql.DataSource#getLogWriter()
	 */
	public PrintWriter getLogWriter() throws SQLException {
		return getDelegate().getLogWriter();
	}
	/**
	 * 设置日志流
	 * （几非 Javadoc）
	 * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
	 */
	public void setLogWriter(PrintWriter out) throws SQLException {
		getDelegate().setLogWriter(out);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return getDelegate().getParentLogger();
	}
}
