package net.privatra.web.taglib.util;

import net.privatra.commons.exception.BaseRuntimeException;

/**
 * A failure of the web tag library.
 */
public class WbBaseRuntimeException extends BaseRuntimeException {

	/**
	 * Takes only a message; there is no constructor that keeps a cause.
	 */
	public WbBaseRuntimeException(String message) {
		super(message);
	}
}
