package net.privatra.commons.jdbc.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.privatra.util.ClassLoaderUtils;

/**
 * The JDBC layer's settings, read once from commons-jdbc.properties on the classpath.
 */
public class PropertyConfigure {

	public static final String LOCATION = "commons-jdbc.properties";

	private static final Properties props = new Properties();

	static {
		InputStream in = ClassLoaderUtils.getResourceAsStream(LOCATION);
		if (in != null) {
			try {
				props.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("读取" + LOCATION + "出错", e);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The trimmed value, or def when the key is absent or empty.
	 */
	public static String getString(String key, String def) {
		String value = props.getProperty(key);
		return value == null || value.trim().length() == 0 ? def : value.trim();
	}

	public static int getInt(String key, int def) {
		String value = getString(key, null);
		return value == null ? def : Integer.parseInt(value);
	}
}
