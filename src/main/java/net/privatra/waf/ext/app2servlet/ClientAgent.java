/*
 * Client side of an object exchange over HTTP. The constructor prepares a POST connection to the
 * target URL. sendData gzip-serializes an object and writes a serialized Integer length plus the
 * raw bytes through that connection; getData then reads the reply in the same layout from the same
 * connection and deserializes it. sendData therefore comes before getData. send is separate: it
 * opens its own connection and writes one plain serialized object, then reads one back, with no
 * length prefix or gzip.
 */
package net.privatra.waf.ext.app2servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ClientAgent 
{
	/**
	 * On failure the trace is printed and servletURL or urlc may stay null, so later calls fail
	 * inside their own catch blocks.
	 */
	public ClientAgent(String targetUrl2) 
	{
		try {
			servletURL = new URL(targetUrl2);
			urlc = (HttpURLConnection) servletURL.openConnection();
			urlc.setRequestMethod("POST");
			urlc.setRequestProperty("Content-Type", "multipart/form-data");
			urlc.setDoOutput(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applet建立的链接
	 */
	public URL servletURL = null;

	/**
	 * 下载和上传的时候网络流的缓冲大小
	 */
	public final int blocksize = 2000;

	public HttpURLConnection urlc = null;

	/**
	 * Applet从Servlet上获得传递过来的对象
	 * 
	 * @return Object
	 */
	public Object getData() {
		Object obj = null;
		try {
			InputStream sis = urlc.getInputStream();
			ObjectInputStream input = new ObjectInputStream(sis);
			// The length arrives as a serialized Integer through the object stream; the payload
			// bytes are then read directly from sis.
			int size = ((Integer) input.readObject()).intValue();

			byte[] bytes = new byte[size];
			int k = 0;
			int len = blocksize;

			// Reads at most blocksize bytes per call and advances by the count actually read; for
			// size 4500 the requests are 2000, 2000, then 500.
			for (int i = 0; i < size; i += k) {
				if (len < size - i) {
					k = sis.read(bytes, i, len);
				} else {
					k = sis.read(bytes, i, size - i);
				}

			}

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			GZIPInputStream gzin = new GZIPInputStream(bais);
			ObjectInputStream ois = new ObjectInputStream(gzin);
			obj = ois.readObject();
			input.close();
			sis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * 向指定url发送对象并读取返回的对象
	 * 
	 * @param url
	 * @param data
	 * @return Object
	 */
	public Object send(String url, Object data) {
		Object ret = null;
		try {
			HttpURLConnection huc = (HttpURLConnection) new URL(url)
					.openConnection();

			huc.setDoInput(true);
			huc.setDoOutput(true);
			ObjectOutputStream objout = new ObjectOutputStream(huc
					.getOutputStream());

			objout.writeObject(data);
			objout.flush();

			ObjectInputStream objin = new ObjectInputStream(huc
					.getInputStream());

			ret = objin.readObject();
			huc.disconnect();
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Applet上传对象到Servlet上
	 * 
	 * @param data
	 */
	public void sendData(Object data) {
		try {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(ba);
			ObjectOutputStream objs = new ObjectOutputStream(gz);
			objs.writeObject(data);
			objs.flush();
			// Closing the stack finishes the gzip stream, so ba holds complete gzip data before
			// toByteArray.
			objs.close();
			byte[] sdata = ba.toByteArray();

			OutputStream os = urlc.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);

			oos.writeObject(new Integer(sdata.length));
			int k = blocksize;
			int all = sdata.length;
			// all counts the bytes still to write; for 4500 bytes the writes are 2000, 2000, then
			// 500.
			for (int i = 0; i < sdata.length; i += k) {
				if (all > blocksize)
					k = blocksize;
				else
					k = all;
				os.write(sdata, i, k);
				all = all - k;
			}
			oos.close();
			os.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
