/*
 * Backs AttributeMap with the servlet context, so map reads, writes and removals act at once on
 * application-wide attributes shared by every request, while entrySet copies them at the moment of
 * the call.
 */
package net.privatra.waf.mvc;

import java.util.Enumeration;

import javax.servlet.ServletContext;

/**
 * The servlet context's attributes as a Map.
 */
public class ApplicationMap extends AttributeMap {

	private final ServletContext context;

	public ApplicationMap(ServletContext context) {
		this.context = context;
	}

	protected Object getAttribute(String name) {
		return context.getAttribute(name);
	}

	protected void setAttribute(String name, Object value) {
		context.setAttribute(name, value);
	}

	protected void removeAttribute(String name) {
		context.removeAttribute(name);
	}

	protected Enumeration getAttributeNames() {
		return context.getAttributeNames();
	}
}
