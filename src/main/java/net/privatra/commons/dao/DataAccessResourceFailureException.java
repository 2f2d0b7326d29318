package net.privatra.commons.dao;

/**
 * Can be created from a message alone or together with a root cause.
 */
public class DataAccessResourceFailureException extends DataAccessException {

	/**
	 * Constructor for DataAccessResourceFailureException.
	 * @param msg the detail message
	 */
	public DataAccessResourceFailureException(String msg) {
		super(msg);
	}

	/** Constructor for DataAccessResourceFailureException.
	 *	@param msg message
	 *	@param ex the root cause from the data access API in use
	 */
	public DataAccessResourceFailureException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
