package net.privatra.waf.mvc;

import java.util.AbstractMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The request's parameters as a read-only Map of name to String[].
 */
public class ParameterMap extends AbstractMap {

	private final HttpServletRequest request;

	public ParameterMap(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * This map is read-only: put is not overridden, so AbstractMap's put throws
	 * UnsupportedOperationException. get and containsKey scan these entries.
	 */
	public Set entrySet() {
		return request.getParameterMap().entrySet();
	}
}
