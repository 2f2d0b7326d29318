package net.privatra.waf.monitor;

import java.util.Enumeration;

/**
 * Static facade over one shared Hierarchy.
 */
public class MonitorManager {
	
	// load the monitor configuration
	static {
		// Building the configurator in the class initializer loads configuration before any static
		// method runs; every method below assumes hierarchy was set by then, or it throws.
		new ReloadablePropertyConfigurator();
	}
	private static Hierarchy hierarchy; 
	public static Hierarchy getHierarchy() {
		return hierarchy;
	}
	/**
	 *@param h The hierarchy to set.
	 */
	public static void setHierarchy(Hierarchy h) {
		hierarchy = h;
	}
	public  static Category getRootCategory() {
		return hierarchy.getRootCategory();
	}
	public static Category getCategory(String name) {

		Category monitor = hierarchy.getCategory(name);
		return monitor;
	}
	public static Category getCategory(Class clazz) {
		// Categories for classes are keyed by fully qualified class name.
		return hierarchy.getCategory(clazz.getName());
	}
	public static Category exists(String name) {
		return hierarchy.exists(name);
	}

	public static Enumeration getCurrentCategories() {
		return hierarchy.getCurrentCategories();
	}

	/**
	 * Shuts down the hierarchy. Please refer to
	 * {@link Hierarchy#shutdown()} for more details.
	 */
	public static void shutdown() {
		hierarchy.shutdown();
	}

	public static void resetConfiguration() {
		hierarchy.resetConfiguration();
	}

      
}
