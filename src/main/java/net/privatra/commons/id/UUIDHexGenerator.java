/*
 * Builds an identifier string from five hex fields joined by the separator. The static block fixes
 * the address field once, and the JVM field is fixed when the class loads. Each generate call
 * reads the clock for the two time fields and takes the next value of a counter shared by all
 * instances under the class lock.
 */
package net.privatra.commons.id;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * 产生32位十六进制的全局唯一编号: 机器地址、JVM启动时间、当前时间的高低位和计数器,
 * 各部分之间以分隔符隔开.
 */
public class UUIDHexGenerator implements IdentifierGenerator {

	private static final int IP;

	/**
	 * The load time in milliseconds shifted right by 8, fixed for the life of the loaded class.
	 */
	private static final int JVM = (int) (System.currentTimeMillis() >>> 8);

	private static short counter = 0;

	static {
		int ip;
		try {
			byte[] address = InetAddress.getLocalHost().getAddress();
			ip = 0;
			// Packs at most the first four address bytes, big-endian, into one int. An IPv6
			// address contributes only its first four bytes, and any failure leaves 0.
			for (int i = 0; i < 4 && i < address.length; i++) {
				ip = (ip << 8) | (address[i] & 0xff);
			}
		} catch (Exception e) {
			ip = 0;
		}
		IP = ip;
	}

	private String sep = "";

	public UUIDHexGenerator() {
	}

	public void setSeparator(String separator) {
		this.sep = separator == null ? "" : separator;
	}

	private static short getCount() {
		synchronized (UUIDHexGenerator.class) {
			// The short wraps to -32768 after 32767. Resetting it to 0 keeps the count field
			// between 0000 and 7fff.
			if (counter < 0) {
				counter = 0;
			}
			return counter++;
		}
	}

	private static String format(int value, int digits) {
		String hex = Integer.toHexString(value);
		StringBuffer sb = new StringBuffer(digits);
		for (int i = hex.length(); i < digits; i++) {
			sb.append('0');
		}
		// Pads with zeros on the left and keeps only the last digits characters. For example,
		// format(0x1a, 4) gives 001a and format(0x12345, 4) gives 2345.
		return sb.append(hex.length() > digits ? hex.substring(hex.length() - digits) : hex).toString();
	}

	public Serializable generate() {
		long now = System.currentTimeMillis();
		// With an empty separator the result is 32 characters (8+8+4+8+4). The high time field
		// holds the clock bits above 32.
		return new StringBuffer(36).append(format(IP, 8)).append(sep).append(format(JVM, 8)).append(sep)
				.append(format((int) (now >>> 32), 4)).append(sep).append(format((int) now, 8)).append(sep)
				.append(format(getCount(), 4)).toString();
	}
}
