package net.privatra.commons.jdbc.datasource;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.beanutils.ConstructorUtils;
import net.privatra.commons.jdbc.util.PropertyConfigure;

public abstract class DataSourceUtils extends org.springframework.jdbc.datasource.DataSourceUtils {
	/**
	 * Both settings are read once, when the class is loaded, so a later change to the
	 * configuration has no effect on this class.
	 */
	private static String	className	= PropertyConfigure.getString("jdbc.connection.monitorClass", null);

	/**
	 * Any value other than "true", ignoring case, leaves monitoring off, including an empty or
	 * misspelled value.
	 */
	private static String	isMonitor	= PropertyConfigure.getString("jdbc.connection.ifMonitor", "false");

	/**
	 * Get a JDBC Connection through Spring's DataSourceUtils. When monitoring is enabled and a
	 * monitor class is configured, the Connection is wrapped in an instance of that class, whose
	 * close releases the Connection as releaseConnection does; if the wrapping fails, the
	 * unwrapped Connection is returned.
	 * 
	 * @param ds data source to obtain Connection from
	 * @return a JDBC Connection from the given DataSource
	 * @throws CannotGetJdbcConnectionException if the data source gives no Connection
	 * @see #releaseConnection
	 */
	public static Connection getConnection(final DataSource ds) throws CannotGetJdbcConnectionException {
		Connection con;
		try {
			con = org.springframework.jdbc.datasource.DataSourceUtils.getConnection(ds);
		} catch (org.springframework.jdbc.CannotGetJdbcConnectionException ex) {
			throw new CannotGetJdbcConnectionException(ex.getMessage(), ex.getCause());
		}
		// Wrapping happens only when monitoring is on and a class name is configured; otherwise
		// the Spring Connection is returned as is.
		if (Boolean.valueOf(isMonitor).booleanValue() && className != null) {
			try {
				Class connClass = Class.forName(className);
				// Spring does not know the wrapper as a transaction's Connection and closes it on
				// release: closing it gives the Connection back to Spring, which keeps a
				// transaction's Connection open until the transaction ends.
				final Connection target = con;
				Connection released = new ExtendedConnection(target) {
					public void close() {
						releaseConnection(target, ds);
					}
				};
				// The monitor class needs a public constructor taking a single Connection
				// argument.
				con = (Connection) ConstructorUtils.invokeConstructor(connClass, released);
			} catch (Exception e) {
				// A missing class or failed constructor is printed and swallowed, so the caller
				// silently gets the unwrapped Connection.
				e.printStackTrace();
			}
		}
		return con;
	}

}
