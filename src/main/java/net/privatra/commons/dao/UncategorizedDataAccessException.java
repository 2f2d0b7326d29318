package net.privatra.commons.dao;

/**
 * Abstract and always takes a cause, so it is only thrown through a subclass.
 */
public abstract class UncategorizedDataAccessException
		extends DataAccessException {

	/** Constructor for UncategorizedDataAccessException.
	 *	@param msg message
	 *	@param ex the root cause from the data access API in use
	 */
	public UncategorizedDataAccessException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
