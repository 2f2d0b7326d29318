package net.privatra.waf;

/**
 * Names of request attributes for error, message and exception objects.
 */
public class Globals {

	/**
	 * The key of the error object for the current request, if any.
	 */
	public static final String ERROR_KEY = "jframe.error";

	/**
	 * The key of the message object for the current request, if any.
	 */
	public static final String MESSAGE_KEY = "jframe.message";

	/**
	 * The Exception
	 */
	public static final String EXCEPTION_KEY = "jframe.exception";

}
