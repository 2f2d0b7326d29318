/*
 * Servlet context listener that tears down the shared JGroupsBusManager when the web application
 * stops; startup does nothing.
 */
package net.privatra.commons.cache.multi;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 监听器
 * 
 */
public class JGroupsListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {

	}

	public void contextDestroyed(ServletContextEvent event) {
		JGroupsBusManager.getInstance().destroy();
	}
}
