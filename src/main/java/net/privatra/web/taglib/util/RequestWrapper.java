package net.privatra.web.taglib.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as the grid's query commands read it.
 */
public class RequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Adds nothing yet, so every call passes through to the wrapped request.
	 */
	public RequestWrapper(HttpServletRequest request) {
		super(request);
	}
}
