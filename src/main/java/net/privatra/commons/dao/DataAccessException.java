package net.privatra.commons.dao;

/**
 * Root of the framework's unchecked data access exceptions, inside Spring's hierarchy.
 */
public abstract class DataAccessException extends
		org.springframework.dao.DataAccessException {

	/**
	 * Without a cause, only the message is handed to Spring's exception.
	 */
	public DataAccessException(String msg) {
		super(msg);
	}

	public DataAccessException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
