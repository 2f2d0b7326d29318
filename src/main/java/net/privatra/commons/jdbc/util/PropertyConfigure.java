package net.privatra.commons.jdbc.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.privatra.commons.exception.handle.Configurator;
import net.privatra.util.ClassLoaderUtils;

/**
 * The JDBC layer's settings, read once from commons-jdbc.properties on the classpath; without the
 * file every setting takes its default.
 */
public class PropertyConfigure {

	public static final String LOCATION = "commons-jdbc.properties";

	private static final Map props;

	static {
		InputStream in = ClassLoaderUtils.getResourceAsStream(LOCATION);
		// Loaded once at class initialization; Configurator closes the stream.
		props = in == null ? new HashMap() : Configurator.readPropertyFile(in);
	}

	/**
	 * The trimmed value, or def when the key is absent or empty.
	 */
	public static String getString(String key, String def) {
		String value = (String) props.get(key);
		return value == null || value.trim().length() == 0 ? def : value.trim();
	}

	public static int getInt(String key, int def) {
		String value = getString(key, null);
		// A present but non-numeric value throws NumberFormatException rather than falling back to
		// def.
		return value == null ? def : Integer.parseInt(value);
	}
}
