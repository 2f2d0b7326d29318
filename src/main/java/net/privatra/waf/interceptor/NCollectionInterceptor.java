/*
 * Puts each configured ICollection into the request as an attribute, wrapped in a Collection that
 * loads its data only on first use. It works like CollectionInterceptor, but the wrapper exposes
 * only the Collection interface, so getCollection's result is not cast to List. intercepter walks
 * the collections map and stores each wrapper under its key through setAttribute, which reads the
 * request from ServletCommandContext. Attributes a page never reads cost no getCollection call,
 * because only init calls it.
 */
package net.privatra.waf.interceptor;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.privatra.waf.data.ICollection;
import net.privatra.waf.mvc.ServletCommandContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NCollectionInterceptor implements IInterceptor {

	/**
	 * Delegating Collection: every method except clear loads nest through init when it is still
	 * null, then forwards the call.
	 */
	private class LazyInitCollection implements Collection {

		private ICollection ic = null;

		private Collection nest = null;

		public LazyInitCollection(ICollection ic) {
			this.ic = ic;
		}

		@SuppressWarnings("unchecked")
		private void init() {
			nest = ic.getCollection();
		}

		public int size() {
			if (nest == null) {
				init();
			}
			return nest.size();
		}

		/**
		 * Clearing data that was never loaded is a no-op, which avoids fetching it only to discard
		 * it.
		 */
		public void clear() {
			if (nest == null) {
				// do nothing
			} else {
				nest.clear();
			}
		}

		public boolean isEmpty() {
			if (nest == null) {
				init();
			}
			return nest.isEmpty();
		}

		public Object[] toArray() {
			if (nest == null) {
				init();
			}
			return nest.toArray();
		}

		public boolean add(Object o) {
			if (nest == null) {
				init();
			}
			return nest.add(o);
		}

		public boolean contains(Object o) {
			if (nest == null) {
				init();
			}
			return nest.contains(o);
		}

		public boolean remove(Object o) {
			if (nest == null) {
				init();
			}
			return nest.remove(o);
		}

		@SuppressWarnings("unchecked")
		public boolean addAll(Collection c) {
			if (nest == null) {
				init();
			}
			return nest.addAll(c);
		}

		@SuppressWarnings("unchecked")
		public boolean containsAll(Collection c) {
			if (nest == null) {
				init();
			}
			return nest.containsAll(c);
		}

		@SuppressWarnings("unchecked")
		public boolean removeAll(Collection c) {
			if (nest == null) {
				init();
			}
			return nest.removeAll(c);
		}

		@SuppressWarnings("unchecked")
		public boolean retainAll(Collection c) {
			if (nest == null) {
				init();
			}
			return nest.retainAll(c);
		}

		public Iterator iterator() {
			if (nest == null) {
				init();
			}
			return nest.iterator();
		}

		public Object[] toArray(Object[] a) {
			if (nest == null) {
				init();
			}
			return nest.toArray(a);
		}

	}

	private static Log log = LogFactory
			.getLog(NCollectionInterceptor.class);

	/**
	 * Attribute name to ICollection; a null map makes intercepter return at once.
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
			String key = String.valueOf(iterator.next());
			// The value under each key must be an ICollection, or the cast throws before the
			// attribute is stored.
			setAttribute(
					key,
					new LazyInitCollection(
							(ICollection) collections.get(key)));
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
