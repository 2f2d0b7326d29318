/*
 * Ties the shared invoker's worker thread to the web application's lifecycle: it starts when the
 * servlet context initializes and stops when it is destroyed, so invoke works in between.
 */
package net.privatra.waf.ext.service.servicetask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class AsynchronousInvokerListener implements ServletContextListener{

  @Override
  public void contextDestroyed(ServletContextEvent event) {
    AsynchronousInvoker.getInstance().stop();
  }

  @Override
  public void contextInitialized(ServletContextEvent event) {
    AsynchronousInvoker.getInstance().start();
  }

}
