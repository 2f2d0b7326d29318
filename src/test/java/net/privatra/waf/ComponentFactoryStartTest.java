/*
 * Starts ComponentFactory's Spring context in each supported way: from the class path, from a web
 * app directory, through ContextLoaderListener on a mock servlet context, and through
 * newContextLoaderListener with sub-configurations. Each start checks that getBean and
 * CommandFactory resolve beans. The last test loads a directory of bean files into a plain XML
 * context with SimpleDirBeanConfig. ComponentFactory keeps its context between calls, so reset
 * destroys it before and after every test.
 */
package net.privatra.waf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import net.privatra.waf.mvc.HelpWindowCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;

public class ComponentFactoryStartTest {

    @Before
    @After
    public void reset() {
        ComponentFactory.destroy();
    }

    private static ServletContextEvent webApp(String dir) {
        // Roots the mock servlet context at a directory on disk through the file system loader, so
        // /WEB-INF/conf/applicationContext.xml resolves under that directory.
        MockServletContext sc = new MockServletContext(dir, new FileSystemResourceLoader());
        sc.addInitParameter("contextConfigLocation", "/WEB-INF/conf/applicationContext.xml");
        return new ServletContextEvent(sc);
    }

    @Test
    public void startsFromTheClassPathAndFromTheWebAppDirectory() {
        ComponentFactory.initApplicationContextInClassPath();
        assertTrue(ComponentFactory.getBean("dataSource") instanceof DataSource);
        assertTrue(CommandFactory.getCommand("helpWindow") instanceof HelpWindowCommand);
        // Destroyed between the two starts so the second one begins without the class-path
        // context.
        ComponentFactory.destroy();

        ComponentFactory.initApplicationContextInDir("src/main/webapp");
        assertTrue(ComponentFactory.getBean("global") != null);
        assertTrue(CommandFactory.getCommand("helpWindow") instanceof HelpWindowCommand);
    }

    @Test
    public void findsTheRunningWebContextOnFirstUseAndKeepsIt() {
        ServletContextEvent event = webApp("src/main/webapp");
        ContextLoaderListener listener = new ContextLoaderListener();
        // ComponentFactory gets no init call here; getBean is expected to find the context the
        // listener started.
        listener.contextInitialized(event);
        try {
            assertNotNull(ComponentFactory.getBean("dataSource"));
            assertNotNull(ComponentFactory.getBean("global.forward"));
        } finally {
            listener.contextDestroyed(event);
        }
    }

    @Test
    public void theWebStartLoadsSubConfigurationsWhoseBeansGetBeanReturns() {
        ServletContextEvent event = webApp("src/test/resources/subconfig");
        // Beans from the base configuration and from the files under the sub-configuration
        // directory must all resolve through ComponentFactory.getBean.
        newContextLoaderListener listener = new newContextLoaderListener();
        listener.contextInitialized(event);
        try {
            assertEquals("base", ComponentFactory.getBean("fromBase").toString());
            assertEquals("a", ComponentFactory.getBean("fromFileA").toString());
            assertEquals("base", ComponentFactory.getBean("fromFileB").toString());
            assertNotNull(ComponentFactory.getBean("dataSource"));
        } finally {
            listener.contextDestroyed(event);
        }
    }

    @Test
    public void aDirectoryOfConfigurationsLoadsIntoAnXmlContext() throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext();
        // The empty context is refreshed before beans are loaded into it. The directory and
        // extension must be set and afterPropertiesSet called before loadXmlConfig reads each .xml
        // file.
        context.refresh();
        SimpleDirBeanConfig config = new SimpleDirBeanConfig();
        config.setDir("src/test/resources/subconfig/WEB-INF/beans");
        config.setExtension(".xml");
        config.afterPropertiesSet();
        config.loadXmlConfig((AbstractXmlApplicationContext) context);
        assertEquals("a", context.getBean("fromFileA").toString());
        context.close();
    }
}
