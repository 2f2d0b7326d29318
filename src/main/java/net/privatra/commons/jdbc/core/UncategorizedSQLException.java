package net.privatra.commons.jdbc.core;

import java.sql.SQLException;

import net.privatra.commons.dao.UncategorizedDataAccessException;

/**
 * An SQLException whose error code none of the adapter's code lists names.
 */
public class UncategorizedSQLException extends UncategorizedDataAccessException {

	private final String sql;

	public UncategorizedSQLException(String task, String sql, SQLException ex) {
		// The message adds the SQL state and vendor error code, which the categorized exceptions
		// leave out of theirs.
		super(task + "; uncategorized SQLException for SQL [" + sql + "]; SQL state ["
				+ ex.getSQLState() + "]; error code [" + ex.getErrorCode() + "]; " + ex.getMessage(), ex);
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
