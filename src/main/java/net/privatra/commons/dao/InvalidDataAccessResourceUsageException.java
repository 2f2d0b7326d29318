package net.privatra.commons.dao;

/**
 * Parent of IncorrectUpdateSemanticsDataAccessException, so catching this also catches that.
 */
public class InvalidDataAccessResourceUsageException
		extends DataAccessException {

	/**
	 * Constructor for InvalidDataAccessResourceUsageException.
	 * @param msg the detail message
	 */
	public InvalidDataAccessResourceUsageException(String msg) {
		super(msg);
	}

	/**
	 * Constructor for InvalidDataAccessResourceUsageException.
	 * @param msg the detail message
	 * @param cause the root cause (if any)
	 */
	public InvalidDataAccessResourceUsageException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
