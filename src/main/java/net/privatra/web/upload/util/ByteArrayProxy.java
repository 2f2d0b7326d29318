package net.privatra.web.upload.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Holds a file's bytes until it is destroyed.
 */
public class ByteArrayProxy {

	private byte[] data;

	public ByteArrayProxy(byte[] data) {
		this.data = data;
	}

	/**
	 * A new stream over the bytes each time.
	 */
	public InputStream getInputStream() {
		// After destroy this fails instead of giving empty data. Streams already handed out keep
		// working.
		if (data == null) {
			throw new IllegalStateException("ByteArrayProxy已经销毁");
		}
		return new ByteArrayInputStream(data);
	}

	/**
	 * Releases the bytes.
	 */
	public void destroy() {
		data = null;
	}
}
