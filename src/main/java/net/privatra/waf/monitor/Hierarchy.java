package net.privatra.waf.monitor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The categories by name, each linked to its nearest existing ancestor: "a.b.c" under "a.b" or,
 * when that does not exist, under "a" or the root. A name asked for before its descendants keeps a
 * ProvisionNode listing them, so that they can be relinked when it is created.
 */
public class Hierarchy {

	private static Log log = LogFactory.getLog(Hierarchy.class);

	/** name to Category or ProvisionNode */
	private final Hashtable ht = new Hashtable();

	private final Category root;

	/** the bean id of the DataSource the command log is written through */
	private String dataSource;

	private boolean emittedNoAppenderWarning = false;

	public Hierarchy(Category root) {
		this.root = root;
		root.setHierarchy(this);
	}

	public Category getRootCategory() {
		return root;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The category of that name, or null when it has not been created.
	 */
	public Category exists(String name) {
		Object o = ht.get(name);
		return o instanceof Category ? (Category) o : null;
	}

	public Category getCategory(String name) {
		// Lookup, creation and linking share the table's lock, so two threads asking for one name
		// get the same Category.
		synchronized (ht) {
			Object o = ht.get(name);
			if (o instanceof Category) {
				return (Category) o;
			}
			Category category = CategoryFactory.makeNewLoggerInstance(name);
			category.setHierarchy(this);
			ht.put(name, category);
			if (o instanceof ProvisionNode) {
				updateChildren((ProvisionNode) o, category);
			}
			updateParents(category);
			return category;
		}
	}

	private void updateParents(Category category) {
		String name = category.name;
		// Walks the ancestors nearest first: for "a.b.c", i stops at the dots that give "a.b",
		// then "a". It stops at the first existing Category, and each ancestor it passes gets a
		// ProvisionNode listing this category.
		for (int i = name.lastIndexOf('.'); i > 0; i = name.lastIndexOf('.', i - 1)) {
			String ancestor = name.substring(0, i);
			Object o = ht.get(ancestor);
			if (o instanceof Category) {
				category.parent = (Category) o;
				return;
			}
			if (o == null) {
				ht.put(ancestor, new ProvisionNode(category));
			} else {
				((ProvisionNode) o).addElement(category);
			}
		}
		// Reached when no ancestor exists yet.
		category.parent = root;
	}

	/**
	 * The descendants that waited for this category now hang under it, unless one already has a
	 * nearer ancestor below it.
	 */
	private void updateChildren(ProvisionNode node, Category category) {
		for (int i = 0; i < node.size(); i++) {
			Category child = (Category) node.elementAt(i);
			// The trailing dot keeps "a.bc" from counting as below "a.b". Creating "a.b" while
			// "a.b.c.d" hangs under "a" sets a.b's parent to "a" and a.b.c.d's parent to "a.b". A
			// child already under "a.b.c" keeps its parent.
			if (!child.parent.name.startsWith(category.name + ".")) {
				category.parent = child.parent;
				child.parent = category;
			}
		}
	}

	public Enumeration getCurrentCategories() {
		Vector categories = new Vector(ht.size());
		for (Enumeration values = ht.elements(); values.hasMoreElements();) {
			Object o = values.nextElement();
			if (o instanceof Category) {
				categories.addElement(o);
			}
		}
		return categories.elements();
	}

	/**
	 * Warns once that something was logged where no appender takes it.
	 */
	public void emitNoAppenderWarning(Category category) {
		if (!emittedNoAppenderWarning) {
			log.warn("监控类别[" + category.getName() + "]没有可用的appender");
			emittedNoAppenderWarning = true;
		}
	}

	/**
	 * Closes and removes every appender.
	 */
	public void shutdown() {
		// The root is not kept in ht, so it is closed apart from the categories listed there.
		root.closeNestedAppenders();
		root.removeAllAppenders();
		for (Enumeration e = getCurrentCategories(); e.hasMoreElements();) {
			Category category = (Category) e.nextElement();
			category.closeNestedAppenders();
			category.removeAllAppenders();
		}
	}

	/**
	 * Switches every category off, makes it additive and drops its appenders.
	 */
	public void resetConfiguration() {
		root.setFlag(false);
		for (Enumeration e = getCurrentCategories(); e.hasMoreElements();) {
			Category category = (Category) e.nextElement();
			category.setFlag(false);
			category.setAdditivity(true);
		}
		shutdown();
	}
}
