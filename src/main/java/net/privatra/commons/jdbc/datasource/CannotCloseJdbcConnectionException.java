package net.privatra.commons.jdbc.datasource;

import net.privatra.commons.dao.CleanupFailureDataAccessException;

/**
 * Thrown when a JDBC Connection cannot be closed; it is a cleanup failure, so it reports a problem
 * after the data work itself.
 */
public class CannotCloseJdbcConnectionException extends CleanupFailureDataAccessException {

	/**
	 * Constructor for CannotCloseJdbcConnectionException.
	 * 
	 * @param ex the cause
	 */
	public CannotCloseJdbcConnectionException(Throwable ex) {
		super("Could not close JDBC connection", ex);
	}

	/**
	 * Constructor for CannotCloseJdbcConnectionException.
	 * 
	 * @param msg the detail message
	 * @param ex  the cause
	 */
	public CannotCloseJdbcConnectionException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
