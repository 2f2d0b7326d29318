package net.privatra.commons.dao;

/**
 * Always takes a cause, since there is no constructor for a message alone.
 */
public class DataIntegrityViolationException extends DataAccessException {

	/** Constructor for DataIntegrityViolationException.
	 *	@param msg message
	 *	@param ex the root cause from the data access API in use
	 */
	public DataIntegrityViolationException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
