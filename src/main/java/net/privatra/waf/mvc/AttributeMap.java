package net.privatra.waf.mvc;

import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map view of a servlet scope's attributes: reads and writes go to the scope itself; the entry
 * set is a snapshot.
 */
abstract class AttributeMap extends AbstractMap {

	protected abstract Object getAttribute(String name);

	protected abstract void setAttribute(String name, Object value);

	protected abstract void removeAttribute(String name);

	protected abstract Enumeration getAttributeNames();

	/**
	 * Any key is turned into a String, so a null key reads the attribute named "null".
	 */
	public Object get(Object key) {
		return getAttribute(String.valueOf(key));
	}

	public Object put(Object key, Object value) {
		// The old value is read before the write because the scopes' setAttribute returns nothing.
		Object old = get(key);
		setAttribute(String.valueOf(key), value);
		return old;
	}

	public Object remove(Object key) {
		Object old = get(key);
		removeAttribute(String.valueOf(key));
		return old;
	}

	public Set entrySet() {
		// This copy is built anew on each call, so setValue on its entries never reaches the
		// scope. AbstractMap's size, containsKey and iteration all go through it.
		Map snapshot = new HashMap();
		for (Enumeration names = getAttributeNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			snapshot.put(name, getAttribute(name));
		}
		return snapshot.entrySet();
	}
}
