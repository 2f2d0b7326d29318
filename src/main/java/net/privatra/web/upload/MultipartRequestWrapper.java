package net.privatra.web.upload;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import net.privatra.commons.exception.BaseRuntimeException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart/form-data request, parsed when it is wrapped: its form fields are read through the
 * getParameter methods, beside the parameters of the query string, and its uploaded files through
 * getFile.
 */
public class MultipartRequestWrapper extends HttpServletRequestWrapper {

	/** name to String[] */
	private final Map parameters = new LinkedHashMap();

	/** field name to FileItem */
	private final Map files = new LinkedHashMap();

	public static boolean isMultiPart(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}

	public MultipartRequestWrapper(HttpServletRequest request) {
		super(request);
		// Parameters the container already parsed come first. A form field of the same name is
		// appended after them.
		parameters.putAll(request.getParameterMap());
		// Form fields are decoded with the request's charset, or with UTF-8 when none is set.
		String encoding = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8";
		try {
			// The whole body is parsed here in the constructor, so a bad upload fails at wrapping
			// time.
			List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
			for (Iterator it = items.iterator(); it.hasNext();) {
				FileItem item = (FileItem) it.next();
				if (item.isFormField()) {
					String[] old = (String[]) parameters.get(item.getFieldName());
					// A new array one longer is built each time, so the container's own array is
					// never modified. For example {"a"} plus field value "b" becomes {"a", "b"}.
					String[] values = new String[old == null ? 1 : old.length + 1];
					if (old != null) {
						System.arraycopy(old, 0, values, 0, old.length);
					}
					values[values.length - 1] = item.getString(encoding);
					parameters.put(item.getFieldName(), values);
				} else {
					// One file per field name: a later file in the same field replaces the earlier
					// one.
					files.put(item.getFieldName(), item);
				}
			}
		} catch (FileUploadException e) {
			throw new BaseRuntimeException("解析上传的请求出错", e);
		} catch (UnsupportedEncodingException e) {
			throw new BaseRuntimeException("不支持的字符集" + encoding, e);
		}
	}

	/**
	 * The wrapped request.
	 */
	public HttpServletRequest getRequest() {
		return (HttpServletRequest) super.getRequest();
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		// An empty array reads as absent, just like an unknown name.
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		return (String[]) parameters.get(name);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public Map getParameterMap() {
		// Read-only for callers, but it is a view, so it still reflects the live map.
		return Collections.unmodifiableMap(parameters);
	}

	/**
	 * The file uploaded in the named field, or null.
	 */
	public FileItem getFile(String fieldName) {
		return (FileItem) files.get(fieldName);
	}

	/**
	 * The names of the fields that carried a file.
	 */
	public Iterator getFileNames() {
		return files.keySet().iterator();
	}
}
