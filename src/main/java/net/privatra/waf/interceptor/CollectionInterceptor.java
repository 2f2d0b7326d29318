/*
 * Puts each configured ICollection into the request as an attribute, wrapped in a List that loads
 * its data only on first use. intercepter walks the collections map, wraps each value in
 * LazyInitList and stores it under its key through setAttribute, which reads the request from
 * ServletCommandContext. A page that never reads an attribute never causes that collection's
 * getCollection call, because only checkInit calls it.
 */
package net.privatra.waf.interceptor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.privatra.waf.data.ICollection;
import net.privatra.waf.mvc.ServletCommandContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CollectionInterceptor implements IInterceptor {

	/**
	 * Delegating List whose backing list comes from the ICollection on the first call that needs
	 * data, then is reused for later calls on the same wrapper.
	 */
	private class LazyInitList implements List {

		private ICollection ic = null;

		private List nest = null;

		public LazyInitList(ICollection collection) {
			this.ic = collection;
		}

		/**
		 * Each delegating method calls this first, so nest is loaded at most once per wrapper
		 * after getCollection returns a value.
		 */
		private void checkInit() {
			if (nest == null) {
				// getCollection's result must be a List, or this cast throws ClassCastException.
				nest = (List) ic.getCollection();
			}
		}

		public boolean add(Object o) {
			this.checkInit();
			return nest.add(o);
		}

		public void add(int index, Object element) {
			this.checkInit();
			nest.add(index, element);
		}

		public boolean addAll(Collection c) {
			checkInit();
			return nest.addAll(c);
		}

		public boolean addAll(int index, Collection c) {
			checkInit();
			return nest.addAll(index, c);
		}

		/**
		 * If the data was never loaded, there is nothing to clear, so this skips fetching it just
		 * to discard it.
		 */
		public void clear() {
			if (nest == null) {
				return;
			}
			nest.clear();
		}

		public boolean contains(Object o) {
			checkInit();
			return nest.contains(o);
		}

		public boolean containsAll(Collection c) {
			checkInit();
			return nest.containsAll(c);
		}

		public Object get(int index) {
			checkInit();
			return nest.get(index);
		}

		public int indexOf(Object o) {
			checkInit();
			return nest.indexOf(o);
		}

		public boolean isEmpty() {
			checkInit();
			return nest.isEmpty();
		}

		public Iterator iterator() {
			checkInit();
			return nest.iterator();
		}

		public int lastIndexOf(Object o) {
			checkInit();
			return nest.lastIndexOf(o);
		}

		public ListIterator listIterator() {
			checkInit();
			return nest.listIterator();
		}

		public ListIterator listIterator(int index) {
			checkInit();
			return nest.listIterator(index);
		}

		public Object remove(int index) {
			checkInit();
			return nest.remove(index);
		}

		public boolean remove(Object o) {
			checkInit();
			return nest.remove(o);
		}

		public boolean removeAll(Collection c) {
			checkInit();
			return nest.removeAll(c);
		}

		public boolean retainAll(Collection c) {
			checkInit();
			return nest.retainAll(c);
		}

		public Object set(int index, Object element) {
			checkInit();
			return nest.set(index, element);
		}

		public int size() {
			checkInit();
			return nest.size();
		}

		public List subList(int fromIndex, int toIndex) {
			checkInit();
			return nest.subList(fromIndex, toIndex);
		}

		public Object[] toArray() {
			checkInit();
			return nest.toArray();
		}

		public Object[] toArray(Object[] a) {
			checkInit();
			return nest.toArray(a);
		}

	}

	private static Log log = LogFactory
			.getLog(CollectionInterceptor.class);

	/**
	 * Attribute name to ICollection; a null map makes intercepter do nothing.
	 */
	protected Map collections;

	@SuppressWarnings("unchecked")
	public String intercepter() {
		if (log.isDebugEnabled()) {
			log.debug("enter the intercepter of CollectionInterceptor");
		}
		if (getCollections() == null) {
			return null;
		}
		for (Iterator iterator = getCollections().keySet().iterator(); iterator
				.hasNext();) {
			// Keys are turned into strings because request attribute names are strings.
			String key = String.valueOf(iterator.next());
			// Each value must be an ICollection, or the cast throws before the attribute is set.
			setAttribute(key, new LazyInitList((ICollection) collections
					.get(key)));
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void setAttribute(String key, Collection col) {
		HttpServletRequest request = ServletCommandContext.getRequest();
		if (request.getAttribute(key) != null) {
			request.removeAttribute(key);
		}
		request.setAttribute(key, col);
	}

	@SuppressWarnings("unchecked")
	public Map getCollections() {
		return collections;
	}

	@SuppressWarnings("unchecked")
	public void setCollections(Map collections) {
		this.collections = collections;
	}

}
