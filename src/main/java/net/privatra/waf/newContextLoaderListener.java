/*
 * Extends Spring's context loader listener. After the root context starts, ComponentFactory is
 * initialised from the servlet context. On shutdown, ComponentFactory is destroyed before Spring
 * closes the context.
 */
package net.privatra.waf;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class newContextLoaderListener extends org.springframework.web.context.ContextLoaderListener implements ServletContextListener {
	public void contextInitialized(ServletContextEvent event) {
		System.out.println(" 加载。。。。");
		super.contextInitialized(event);
		ComponentFactory.initApplicationContextInWebContext(event.getServletContext());
	}

	public void contextDestroyed(ServletContextEvent event) {
		ComponentFactory.destroy();
		super.contextDestroyed(event);
	}
}
