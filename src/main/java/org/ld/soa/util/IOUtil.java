/*
 * Reads request data into Maps. For non-multipart requests, handleRequestToMap takes ordinary
 * parameters. For multipart ones it takes the boundary from the Content-type header, or lets the
 * parser read it from the body's first line, and parses the body with ServletInputStreamToMap.
 * That parser reads raw byte lines through readLine and holds each one back until the next is
 * known not to be a boundary, so the final line break can be dropped; each value is then decoded
 * as UTF-8. ServletInputStreamToMap2 instead reads UTF-8 text lines and joins them with no line
 * breaks. Each stream-reading method closes the stream it was given.
 */
package org.ld.soa.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * IO处理
 * 
 */
public class IOUtil {

	public final static String PARAMETER_BOUNDARY = "boundary=";

	/**
	 * Reads with the platform default charset and joins lines without their terminators, so "a\nb"
	 * becomes "ab"; read errors are rethrown, close errors only printed.
	 */
	public static String InputStreamToString(InputStream in) throws IOException {
		StringBuffer tem = new StringBuffer();
		InputStreamReader in2 = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(in2);
		try {
			String Line = br.readLine();
			while (Line != null) {
				tem.append(Line);
				Line = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tem.toString();

	}

	public static Map handleRequestToMap(HttpServletRequest request) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String contentType = request.getHeader("Content-type");
		// 从HttpServletRequest对象的头部关键字Content-type中提取表单各部分之间的分隔符
		if (contentType == null || !contentType.startsWith("multipart/")) {
			// getParameter gives only the first value of a repeated parameter, so extra values are
			// dropped.
			Enumeration names = request.getParameterNames();
			String name = "";
			while (names.hasMoreElements()) {
				name = (String) names.nextElement();
				m.put(name, request.getParameter(name));
			}
		} else {
			// Without a boundary parameter the first line of the body gives it
			String boundary = getBoundary(request);
			if (boundary != null) {
				// Delimiter lines in a multipart body are two hyphens followed by the boundary;
				// boundary=XyZ gives lines starting --XyZ, which the closing --XyZ-- also matches.
				boundary = "--" + boundary;
			}
			ServletInputStream in = request.getInputStream(); // 取得请求的二进制格式输入流对象in
			m = ServletInputStreamToMap(in, boundary);
		}
		return m;
	}

	/**
	 * 获取边界
	 * 
	 * @param request
	 * @return
	 */
	public static String getBoundary(HttpServletRequest request) {
		String boundary = null;
		String contentType = request.getHeader("Content-type");
		// Takes everything after the last boundary=, so "multipart/form-data; boundary=XyZ" gives
		// XyZ; the header must be non-null here, as it is on the multipart path.
		if (contentType.lastIndexOf(PARAMETER_BOUNDARY) != -1) {
			String _boundary = contentType.substring(contentType.lastIndexOf(PARAMETER_BOUNDARY)
					+ PARAMETER_BOUNDARY.length());
			if (_boundary.endsWith("\n")) {
				boundary = _boundary.substring(0, _boundary.length() - 1);
			}
			boundary = _boundary;
		}
		return boundary;
	}

	/**
	 * 数据流转成Map
	 * 
	 * @param in
	 * @param boundary
	 * @return
	 * @throws IOException
	 */
	public static Map ServletInputStreamToMap2(ServletInputStream in, String boundary) throws IOException {
		Map m = new HashMap();
		InputStreamReader in2 = new InputStreamReader((InputStream) in, "UTF-8");
		BufferedReader br = new BufferedReader(in2);
		boolean found_boundary = false;
		try {
			String Line = br.readLine();
			if (Line != null) {
				// 第一行必须是分隔符，否则数据格式不对
				if (boundary == null) {
					boundary = Line.substring(0, Line.length() - 1);
				}
				found_boundary = true;
				// 如果数据格式有错，或已经读完，返回result
				while ((Line = br.readLine()) != null) {
					StringBuffer field_value = new StringBuffer();
					String field_name = null; // 域值与域名
					// Without filename= indexOf gives -1, so begin is 8; the begin <= 9 test below
					// therefore picks the text branch when the marker is absent or at the very
					// start.
					int begin = Line.indexOf("filename=") + 9; // 提取多媒体名称
					int end = Line.lastIndexOf("\"") + 1; // 提取多媒体名称
					// 判断读取的是什么类型（文本还是多媒体）
					if (begin <= 9) {
						// Skips the six characters of name=" and stops at the last quote:
						// form-data; name="user" gives user.
						field_name = Line.substring(Line.indexOf("name") + 6, Line.lastIndexOf('\"'));
						Line = br.readLine();// 空行忽略
						found_boundary = false;

						// Value lines are joined with no separator until a line starts with the
						// boundary; end of input before that throws.
						while (found_boundary == false) {
							Line = br.readLine();
							if (Line == null) {
								throw new IOException("multipart body ends before boundary " + boundary);
							}
							if (Line.startsWith(boundary)) {
								found_boundary = true;
							} else {
								field_value.append(Line);
							}
						}

					} else {// 多媒体（文件）
						String sub = Line.substring(begin, end); // 提取FileName
						// Ends one character before the last ';' to drop the closing quote:
						// name="f"; filename="a.txt" gives f.
						field_name = Line.substring(Line.indexOf("name") + 6, Line.lastIndexOf(';') - 1);
						// 去掉firefox下文件名";"
						int file_begin = sub.lastIndexOf("\\") + 1; // 上传文件名
						String file_name = sub.substring(file_begin, sub.lastIndexOf("\"")); // 上传文件名
						// 如果有选择上传文件，
						if (sub.length() > 2) {
							Line = br.readLine();// 文件Content-Type
							Line = br.readLine();// 空行
							found_boundary = false;
							while (found_boundary == false) {
								Line = br.readLine();
								if (Line == null) {
									throw new IOException("multipart body ends before boundary " + boundary);
								}
								if (Line.startsWith(boundary)) {
									found_boundary = true;
								} else {
									field_value.append(Line);
								}
							}
						} else {// 或没上传,把剩余的信息读走
							// Skips four lines, taken to be the part's Content-Type, blank line,
							// empty content and next boundary, and counts the boundary as found.
							Line = br.readLine();
							Line = br.readLine();
							Line = br.readLine();
							Line = br.readLine();
							found_boundary = true;
							System.out.println(field_name + "没有选择上传文件！ <br>");
						}

					}
					m.put(field_name, field_value.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// 关闭流并释放资源
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m;
	}

	/**
	 * ServletInputStream.readLine stops after a newline or a full buffer and keeps the newline, so
	 * a line over 4096 bytes comes back in several pieces; null marks end of input.
	 */
	static String readLine(ServletInputStream in) throws IOException {
		String line = null;
		byte[] data_line = new byte[4096];
		int line_byte_count = 0;
		if ((line_byte_count = in.readLine(data_line, 0, data_line.length)) != -1) {
			// One char a byte, so pieces of a long line join back to its bytes
			line = new String(data_line, 0, line_byte_count, "ISO-8859-1");
		}
		return line;
	}

	/**
	 * 数据流转Map
	 * 
	 * @param in
	 * @param boundary
	 * @return
	 * @throws IOException
	 */
	public static Map ServletInputStreamToMap(ServletInputStream in, String boundary) throws IOException {
		Map m = new HashMap();
		boolean found_boundary = false;
		try {
			String Line = readLine(in);
			if (Line != null) {
				// 第一行必须是分隔符，否则数据格式不对
				if (boundary == null) {
					// trim removes the line break that readLine keeps.
					boundary = Line.trim();
				}
				found_boundary = true;
				// 如果数据格式有错，或已经读完，返回result
				while ((Line = readLine(in)) != null) {
					StringBuffer field_value = new StringBuffer();
					String field_name = null; // 域值与域名
					int begin = Line.indexOf("filename=") + 9; // 提取多媒体名称
					int end = Line.lastIndexOf("\"") + 1; // 提取多媒体名称
					// 判断读取的是什么类型（文本还是多媒体）
					if (begin <= 9) {
						field_name = Line.substring(Line.indexOf("name") + 6, Line.lastIndexOf('\"'));
						Line = readLine(in);// 空行忽略
						found_boundary = false;

						Line = readLine(in);// 值的第一行
						// Each line is appended only once the following line proves not to be a
						// boundary, so the last value line can lose its two trailing bytes, the
						// CRLF that belongs to the delimiter. "hi\r\n" then "--XyZ" stores hi,
						// while "a\r\n", "b\r\n" stores a\r\nb.
						String preLine = Line;
						while (found_boundary == false) {
							Line = readLine(in);// value
							if (Line == null) {
								throw new IOException("multipart body ends before boundary " + boundary);
							}
							if (Line.startsWith(boundary)) {
								// 去掉值末尾的换行
								field_value.append(preLine.substring(0, preLine.length() - 2));
								found_boundary = true;
							} else {
								field_value.append(preLine);
								preLine = Line;
							}
						}

					} else {// 多媒体（文件）
						String sub = Line.substring(begin, end); // 提取FileName
						field_name = Line.substring(Line.indexOf("name") + 6, Line.lastIndexOf(';') - 1);
						// 去掉firefox下文件名";"
						int file_begin = sub.lastIndexOf("\\") + 1; // 上传文件名
						String file_name = sub.substring(file_begin, sub.lastIndexOf("\"")); // 上传文件名
						// 如果有选择上传文件，
						if (sub.length() > 2) {
							Line = readLine(in);// 文件Content-Type
							Line = readLine(in);// 空行
							found_boundary = false;
							Line = readLine(in);
							String preLine = Line;
							while (found_boundary == false) {
								Line = readLine(in);
								if (Line == null) {
									throw new IOException("multipart body ends before boundary " + boundary);
								}
								if (Line.startsWith(boundary)) {
									field_value.append(preLine.substring(0, preLine.length() - 2));
									found_boundary = true;
								} else {
									field_value.append(preLine);
									preLine = Line;
								}
							}
						} else {// 或没上传,把剩余的信息读走
							Line = readLine(in);
							Line = readLine(in);
							Line = readLine(in);
							Line = readLine(in);
							found_boundary = true;
							System.out.println(field_name + "没有选择上传文件！ <br>");
						}

					}
					// the bytes of the value, read as UTF-8
					m.put(field_name, new String(field_value.toString().getBytes("ISO-8859-1"), "UTF-8"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// 关闭流并释放资源
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return m;
	}
}
