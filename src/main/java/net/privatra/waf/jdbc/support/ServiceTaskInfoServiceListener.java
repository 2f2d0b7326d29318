/*
 * Starts the AsynchronousInvoker singleton when the web application context starts, and stops it
 * when the context is destroyed.
 */
package net.privatra.waf.jdbc.support;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.privatra.waf.ext.service.servicetask.AsynchronousInvoker;

public class ServiceTaskInfoServiceListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		AsynchronousInvoker.getInstance().start();
	}

	public void contextDestroyed(ServletContextEvent event) {
		AsynchronousInvoker.getInstance().stop();
	}

}
