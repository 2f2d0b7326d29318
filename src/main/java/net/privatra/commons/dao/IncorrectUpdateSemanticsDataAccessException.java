package net.privatra.commons.dao;

/**
 * Abstract, so every concrete subclass must say through getDataWasUpdated whether data changed.
 */
public abstract class IncorrectUpdateSemanticsDataAccessException
		extends InvalidDataAccessResourceUsageException {

	/**
	 * Constuctor for IncorrectUpdateSemanticsDataAccessException.
	 * @param msg the detail message
	 */
	public IncorrectUpdateSemanticsDataAccessException(String msg) {
		super(msg);
	}
	
	/**
	 * Constuctor for IncorrectUpdateSemanticsDataAccessException.
	 * @param msg the detail message
	 * @param cause the root cause (if any)
	 */
	public IncorrectUpdateSemanticsDataAccessException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public abstract boolean getDataWasUpdated();

}
