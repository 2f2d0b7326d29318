package net.privatra.commons.jdbc.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds parameters on a statement that has already been prepared.
 */
public interface PreparedStatementSetter {
	/**
	 * Set parameter values on the given PreparedStatement.
	 * @param ps PreparedStatement to invoke setter methods on
	 * @throws SQLException if an SQLException is encountered
	 * (i.e. there is no need to catch SQLException)
	 */
	void setValues(PreparedStatement ps) throws SQLException;
}
