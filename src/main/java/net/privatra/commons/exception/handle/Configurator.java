/*
 * Loads a UTF-8 properties resource into a HashMap of its keys and values. The name-based overload
 * finds the stream on the classpath and hands it to the stream-based one, which always closes it.
 */
package net.privatra.commons.exception.handle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.util.ClassLoaderUtils;

/**
 * 读取属性资源文件(UTF-8)到HashMap
 */
public class Configurator {

	/**
	 * Reads the named resource from the classpath; a missing resource fails.
	 */
	public static HashMap readPropertyFile(String filename) {
		InputStream in = ClassLoaderUtils.getResourceAsStream(filename);
		if (in == null) {
			throw new BaseRuntimeException("找不到资源文件" + filename);
		}
		return readPropertyFile(in);
	}

	/**
	 * Reads the stream and closes it.
	 */
	public static HashMap readPropertyFile(InputStream in) {
		Properties props = new Properties();
		try {
			// Reading through a UTF-8 reader lets the file hold non-Latin text directly, because
			// Properties.load on a bare stream would assume ISO-8859-1.
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			throw new BaseRuntimeException("读取属性文件出错", e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		return new HashMap(props);
	}
}
