/*
 * Callback that creates a CallableStatement on the supplied Connection for a stored-procedure
 * call.
 */
package net.privatra.commons.jdbc.core;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public interface CallableStatementCreator {

	CallableStatement createCallableStatement(Connection con) throws SQLException;

}
