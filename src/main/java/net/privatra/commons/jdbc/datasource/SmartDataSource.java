package net.privatra.commons.jdbc.datasource;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * DataSource that can tell whether a Connection it handed out should be closed.
 * 
 */
public interface SmartDataSource extends DataSource {

	/**
	 * Decide whether the given JDBC Connection handled by this DataSource should be closed.
	 * 
	 * @param con the JDBC Connection to check
	 * @return <code>true</code> if the Connection should be closed, <code>false</code> otherwise
	 */
	boolean shouldClose(Connection con);

}
