/*
 * Extends Spring's ContextLoaderListener. On startup it lets the superclass build the root web
 * context, hands the servlet context to ComponentFactory and prints how long this took. On
 * shutdown it clears ComponentFactory before the superclass closes the context.
 */
package net.privatra.waf;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ContextLoaderListener 
extends org.springframework.web.context.ContextLoaderListener 
implements ServletContextListener {
	
	public void contextInitialized(ServletContextEvent event) {
		System.out.println(" 加载配置文件...");
		long s=System.currentTimeMillis();
		super.contextInitialized(event);
		// Must follow super.contextInitialized, because ComponentFactory looks up the web
		// application context that the superclass registers in the servlet context.
		ComponentFactory.setApplicationContext(event.getServletContext());
		long e=System.currentTimeMillis();
		System.out.println(" 配置文件加载完毕..耗时："+(e-s)+"ms");
	}
	
	/**
	 * 清除资源
	 */
	public void contextDestroyed(ServletContextEvent event) {
		// Clearing the statics first stops getBean from reaching a context that is being closed.
		ComponentFactory.destroy();
		super.contextDestroyed(event);
	}
}
