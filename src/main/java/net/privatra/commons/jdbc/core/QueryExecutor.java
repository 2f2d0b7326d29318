package net.privatra.commons.jdbc.core;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Lets the way queries are run be replaced, for example to log or time them.
 */
public interface QueryExecutor {
	
	/**
	 * Collect query result.
	 * @param stmt the SQL statement
	 * @param sql the SQL query statement
	 * @return result set data
	 * @throws SQLException if there is any problem
	 */
	ResultSet executeQuery(final Statement stmt, final String sql) throws SQLException;
			
	/**
	 * Collect query result.
	 * @param stmt the SQL statement
	 * @return result set data
	 * @throws SQLException if there is any problem
	 */
	ResultSet executeQuery(PreparedStatement stmt) throws SQLException;

}
