package net.privatra.commons.dao;

/**
 * Always takes a cause, since there is no constructor for a message alone.
 */
public class TypeMismatchDataAccessException extends DataAccessException {

	/** Constructor for TypeMismatchDataAccessException.
	 *	@param msg message
	 *	@param ex the root cause from the data access API in use
	 */
	public TypeMismatchDataAccessException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
