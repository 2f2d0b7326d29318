/*
 * Backs AttributeMap with the one HTTP session given at construction, so map reads, writes and
 * removals go straight to that session's attributes and entrySet copies them when called.
 */
package net.privatra.waf.mvc;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

/**
 * The session's attributes as a Map.
 */
public class SessionMap extends AttributeMap {

	private final HttpSession session;

	public SessionMap(HttpSession session) {
		this.session = session;
	}

	protected Object getAttribute(String name) {
		return session.getAttribute(name);
	}

	protected void setAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}

	protected void removeAttribute(String name) {
		session.removeAttribute(name);
	}

	protected Enumeration getAttributeNames() {
		return session.getAttributeNames();
	}
}
