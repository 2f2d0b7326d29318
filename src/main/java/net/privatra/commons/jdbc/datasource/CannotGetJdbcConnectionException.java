package net.privatra.commons.jdbc.datasource;

import net.privatra.commons.dao.DataAccessResourceFailureException;

/**
 * Thrown when a JDBC Connection cannot be obtained from a DataSource, reported as a resource
 * failure.
 */
public class CannotGetJdbcConnectionException extends DataAccessResourceFailureException {

	/**
	 * Constructor for CannotGetJdbcConnectionException.
	 * 
	 * @param ex the cause
	 */
	public CannotGetJdbcConnectionException(Throwable ex) {
		super("Could not get JDBC connection", ex);
	}

	/**
	 * Constructor for CannotGetJdbcConnectionException.
	 * 
	 * @param msg the detail message
	 * @param ex  the cause
	 */
	public CannotGetJdbcConnectionException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
