package net.privatra.ognl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

/**
 * A stack of objects that OGNL expressions are evaluated against, from the most recently pushed
 * object down: the first object on which an expression reads a non-null value answers it, and the
 * first on which it can be set takes the value.
 */
public class OgnlValueStack {

	private final List stack = new ArrayList();

	private final Map context = Ognl.createDefaultContext(null);

	public void push(Object o) {
		// Index 0 is the top; lookups and sets walk from the newest object to the oldest.
		stack.add(0, o);
	}

	public Object findValue(String expression) {
		for (int i = 0; i < stack.size(); i++) {
			try {
				Object value = Ognl.getValue(expression, context, stack.get(i));
				// A null on an upper object does not stop the search; null comes back only when no
				// object yields a value.
				if (value != null) {
					return value;
				}
			} catch (OgnlException e) {
				// not readable on this object: try the next one down
			}
		}
		return null;
	}

	public void setValue(String expression, Object value) {
		OgnlException failure = null;
		for (int i = 0; i < stack.size(); i++) {
			try {
				Ognl.setValue(expression, context, stack.get(i), value);
				return;
			} catch (OgnlException e) {
				failure = e;
			}
		}
		// Only the last failure is kept as the cause, and an empty stack throws with a null cause.
		throw new IllegalArgumentException("cannot set " + expression + " on the value stack", failure);
	}
}
