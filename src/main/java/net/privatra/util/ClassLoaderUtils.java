package net.privatra.util;

import java.io.InputStream;

public class ClassLoaderUtils {

	/**
	 * The resource from the thread's context class loader, else from the one that loaded this
	 * class; null when neither has it.
	 */
	public static InputStream getResourceAsStream(String resourceName) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// A null context loader is skipped, and only this class's loader is asked.
		InputStream in = loader == null ? null : loader.getResourceAsStream(resourceName);
		if (in == null) {
			in = ClassLoaderUtils.class.getClassLoader().getResourceAsStream(resourceName);
		}
		return in;
	}
}
