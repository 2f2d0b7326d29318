/*
 * Callback that builds a PreparedStatement on the given Connection for batch execution.
 */
package net.privatra.commons.jdbc.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface BatchPreparedStatementCreator {
  
    PreparedStatement createPreparedStatement(Connection conn) throws SQLException;

}
