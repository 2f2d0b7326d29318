/*
 * Server side of the exchange with ClientAgent. getData reads from the request body a serialized
 * Integer length, then that many raw bytes of gzip data, and deserializes one object from them.
 * sendData writes a reply to the response in the same layout. Both object reads in getData go
 * through AllowedInputStream. Errors in either method are logged, not thrown, and getData then
 * returns null.
 */
package net.privatra.waf.ext.app2servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 发送或获得对象到Client 
 */

public class ServerAgent {
	private static final Log logger = LogFactory.getLog(ServerAgent.class);

	/**
	 * 下载和上传的时候网络流的缓冲大小
	 */
	private static final int blocksize = 2000;

	/**
	 * The packages whose classes a client may send; no other class, primitives aside, is read.
	 */
	private static final String[] ALLOWED_PACKAGES = {"java.lang.", "java.util.", "java.math.", "java.sql.", "net.privatra."};

	/**
	 * Reads only classes of the allowed packages, their arrays and primitive arrays.
	 */
	private static class AllowedInputStream extends ObjectInputStream {
		AllowedInputStream(InputStream in) throws IOException {
			super(in);
		}

		/**
		 * The class is resolved first and then checked. Array dimensions are stripped, so
		 * String[][] is judged as java.lang.String and int[] as the primitive int, both allowed.
		 * Any other class makes readObject throw InvalidClassException.
		 */
		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			Class c = super.resolveClass(desc);
			Class e = c;
			while (e.isArray()) {
				e = e.getComponentType();
			}
			for (int i = 0; i < ALLOWED_PACKAGES.length; i++) {
				if (e.isPrimitive() || e.getName().startsWith(ALLOWED_PACKAGES[i])) {
					return c;
				}
			}
			throw new InvalidClassException(desc.getName(), "not allowed from a client");
		}
	}

	/**
	 * 从request中读取Client发送的对象.
	 * If in servlet or jsp, directly send request to this method
	 * 
	 * @param request
	 * @return Object
	 */
	public static Object getData(HttpServletRequest request) {
		Object obj = null;
		try {
			InputStream ris = request.getInputStream();

			ObjectInputStream input = new AllowedInputStream(ris);
			int size = ((Integer) input.readObject()).intValue();
			// The size comes from the client: the body that carries the data holds at least as much
			if (size < 0 || size > request.getContentLength()) {
				throw new IOException("size " + size + " is past the request's length");
			}

			byte[] bytes = new byte[size];
			int ko = 0;
			int out = blocksize;

			// Reads in pieces of at most blocksize, advancing by what each read returned; size
			// 4500 asks for 2000, 2000, then 500.
			for (int i = 0; i < size; i += ko) {
				if (out < (size - i)) {
					ko = blocksize;
				} else {
					ko = size - i;
				}

				ko = ris.read(bytes, i, ko);
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			GZIPInputStream gzin = new GZIPInputStream(bais);
			// The unzipped content passes the same class check as the length prefix.
			ObjectInputStream ois = new AllowedInputStream(gzin);
			obj = ois.readObject();
			ris.close();
			ois.close();
		} catch (Exception e) {
			logger.error("ServerAgent.getData出错",e);
		}

		return obj;
	}

	/**
	 * Servlet上传对象到Applet上
	 * 
	 * @param resp
	 *            response
	 * @param data
	 *            data
	 */
	public static void sendData(HttpServletResponse resp, Object data) {
		try {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(ba);
			ObjectOutputStream objs = new ObjectOutputStream(gz);
			objs.writeObject(data);
			objs.flush();
			objs.close();
			byte[] sdata = ba.toByteArray();

			OutputStream os = resp.getOutputStream();

			ObjectOutputStream oos = new ObjectOutputStream(os);

			oos.writeObject(new Integer(sdata.length));

			int k = blocksize;
			int all = sdata.length;

			for (int i = 0; i < sdata.length; i += k) {
				if (all > blocksize) {
					k = blocksize;
				} else {
					k = all;
				}

				os.write(sdata, i, k);
				// Flushing after each piece pushes it toward the client before the next is
				// written.
				os.flush();
				all = all - k;
			}

			oos.close();
			os.close();
		} catch (Exception e) {
			logger.error("ServerAgent.sendData出错",e);
		}
	}
}
