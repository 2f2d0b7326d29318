package net.privatra.util;

import org.apache.commons.lang.exception.ExceptionUtils;

public class Utils {

	/**
	 * The throwable's stack trace, causes included, as text.
	 */
	public static String stackTrace(Throwable t) {
		// Commons-lang includes each nested cause in the text, so there is no need to walk
		// getCause here.
		return ExceptionUtils.getStackTrace(t);
	}
}
