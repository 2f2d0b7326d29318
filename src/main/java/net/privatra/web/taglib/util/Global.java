package net.privatra.web.taglib.util;

import java.util.Map;

import net.privatra.commons.exception.handle.Configurator;

/**
 * The framework's global settings, read once from global.properties on the classpath.
 */
public class Global {

	public static final String LOCATION = "global.properties";

	private static final Map props = Configurator.readPropertyFile(LOCATION);

	/**
	 * The setting, or null when there is none.
	 */
	public static String getString(String key) {
		// A missing key gives null, and callers such as QueryTool then fall back to their own
		// defaults.
		return (String) props.get(key);
	}
}
