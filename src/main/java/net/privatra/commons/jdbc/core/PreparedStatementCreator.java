package net.privatra.commons.jdbc.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The caller runs the statement this returns.
 */
public interface PreparedStatementCreator {

	/**
	 * Create a prepared statement in this connection.
	 * 
	 * @param con connection to create statement
	 * @return a prepared statement
	 * @throws SQLException there is no need to catch SQLException in the Creator class.
	 */
	PreparedStatement createPreparedStatement(Connection con) throws SQLException;

}
