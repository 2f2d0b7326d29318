package net.privatra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * The date formatted with the pattern.
	 */
	public static String parse(Date date, String pattern) {
		// A new SimpleDateFormat per call is never shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
