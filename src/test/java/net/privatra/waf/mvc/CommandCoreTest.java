/*
 * Runs commands defined in commands-test.xml through Dispatch, on a fresh mock request for each
 * test, and records their order in a "trail" list kept as a request attribute. Step commands and
 * Stamp interceptors add their names to that trail. Each Step returns as its forward the request
 * parameter named after it, so the tests steer forwards by setting parameters. The tests cover
 * interceptor order, each kind of forward prefix, exception output, the help window,
 * collection-publishing interceptors, SQL list and page collections, and the error forward that
 * ServletDispatcher reaches without a licence. ITEMS is created once for the class with three
 * rows.
 */
package net.privatra.waf.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.commons.jdbc.core.JdbcTemplate;
import net.privatra.util.IExceptionHandler;
import net.privatra.util.Page;
import net.privatra.waf.CommandFactory;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.data.ICollection;
import net.privatra.waf.data.SqlListCollection;
import net.privatra.waf.data.SqlPageCollection;
import net.privatra.waf.interceptor.AbstractInterceptor;
import net.privatra.waf.interceptor.SqlInterceptor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Commands run as ServletDispatcher.service runs them once the licence has been checked.
 */
public class CommandCoreTest {

    private static ClassPathXmlApplicationContext context;
    private MockServletContext servletContext;
    private MockHttpServletRequest request;
    private MockHttpServletResponse response;

    /** Adds its name to the request's trail and returns the request parameter of that name. */
    public static class Step extends CommandSupport {
        private String name;
        public void setName(String name) {
            this.name = name;
        }
        protected String doExecute() {
            trail(ServletCommandContext.getRequest()).add(name);
            String to = ServletCommandContext.getRequest().getParameter(name);
            return to == null ? "null" : to;
        }
    }

    /** An interceptor that adds its name to the trail and returns its path, null by default. */
    public static class Stamp extends AbstractInterceptor {
        private String name;
        private String path;
        public void setName(String name) {
            this.name = name;
        }
        public void setPath(String path) {
            this.path = path;
        }
        /**
         * A non-null path becomes the forward. Returned by a before-interceptor, it stops the
         * command, as the stopped test shows.
         */
        public String intercepter(HttpServletRequest request, HttpServletResponse response) {
            trail(request).add(name);
            return path;
        }
    }

    /**
     * Its fixed condition is what the lists command leaves in CommandContext as the SQL from its
     * interceptor.
     */
    public static class Condition extends SqlInterceptor {
        public String getSql() {
            return "ID > 1";
        }
    }

    /** A collection that counts how often it is loaded. */
    public static class Counting implements ICollection {
        /**
         * Static so the count survives from one request to the next. The test resets it before
         * use.
         */
        static int loads = 0;
        public Collection getCollection() {
            loads++;
            return Arrays.asList(new Object[] {"x", "y"});
        }
    }

    /**
     * Creates the list on first use and stores it in the request, so every step and interceptor of
     * one request appends to the same list.
     */
    static List trail(HttpServletRequest request) {
        List trail = (List) request.getAttribute("trail");
        if (trail == null) {
            trail = new ArrayList();
            request.setAttribute("trail", trail);
        }
        return trail;
    }

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("net/privatra/waf/mvc/commands-test.xml");
        JdbcTemplate jdbc = new JdbcTemplate((DataSource) context.getBean("dataSource"));
        jdbc.update("DROP TABLE ITEMS IF EXISTS");
        jdbc.update("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(10))");
        jdbc.update("INSERT INTO ITEMS VALUES (1, 'a')");
        jdbc.update("INSERT INTO ITEMS VALUES (2, 'b')");
        jdbc.update("INSERT INTO ITEMS VALUES (3, 'c')");
    }

    @AfterClass
    public static void stop() {
        ComponentFactory.destroy();
        context.close();
    }

    @Before
    public void request() {
        servletContext = new MockServletContext();
        request = new MockHttpServletRequest(servletContext, "GET", "/x.cmd");
        response = new MockHttpServletResponse();
        // Binds the request, response and servlet context for Dispatch. Each test, and each
        // forwardThrough call, runs this before a command.
        Dispatch.prepare(request, response, servletContext);
    }

    private void run(String name) throws Exception {
        Dispatch.command(name).execute();
    }

    @Test
    public void interceptorsRunAroundTheCommandAndItsForwardIsFollowed() throws Exception {
        request.addParameter("hello", "page.ok");
        run("hello");
        // "before" and "after" run around hello, and the forward name page.ok resolves to /ok.jsp.
        assertEquals(Arrays.asList(new Object[] {"before", "hello", "after"}), trail(request));
        assertEquals("/ok.jsp", response.getForwardedUrl());
    }

    private void forwardThrough(String to) throws Exception {
        // A new request, so each forward starts with an empty trail.
        request();
        request.addParameter("hello", to);
        run("hello");
    }

    @Test
    public void everyKindOfForwardIsReached() throws Exception {
        // A cmd. forward runs the world command after hello and makes it the current command.
        forwardThrough("cmd.next");
        assertEquals(Arrays.asList(new Object[] {"before", "hello", "after", "world"}), trail(request));
        assertEquals("world", ServletCommandContext.getCommandName());

        forwardThrough("chain.next");
        assertEquals("world", trail(request).get(3));

        // An inter. forward runs the "inter" interceptor and then forwards to its page, /done.jsp.
        forwardThrough("inter.done");
        assertEquals("/done.jsp", response.getForwardedUrl());
        assertEquals("inter", trail(request).get(3));

        // global.error is resolved through the global forward, while g.err resolves to /err.jsp.
        forwardThrough("global.error");
        assertEquals("/WEB-INF/jsp/error.jsp", response.getForwardedUrl());

        forwardThrough("g.err");
        assertEquals("/err.jsp", response.getForwardedUrl());

        request();
        request.addParameter("hello", "ex.any");
        // ex.any writes the exceptions already held by the handler into the response body, with
        // HTML escaped so <b> becomes &lt;b&gt;, and sets status 404.
        CommandContext.getContext().getExceptionHandler().addException("k", new Exception("<b>x</b>"));
        run("hello");
        assertEquals(404, response.getStatus());
        assertNull("the page is not replaced by an error page", response.getErrorMessage());
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("&lt;b&gt;x&lt;/b&gt;"));

        try {
            // A forward prefix that nothing defines throws a RuntimeException whose message names
            // the prefix.
            forwardThrough("nowhere.x");
            fail("no such forward");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("nowhere"));
        }
    }

    @Test
    public void aBeforeInterceptorThatChoosesAForwardStopsTheCommand() throws Exception {
        // The guard interceptor returns a forward, so neither the command nor any later
        // interceptor adds to the trail.
        run("stopped");
        assertEquals(Arrays.asList(new Object[] {"guard"}), trail(request));
        assertEquals("/WEB-INF/jsp/error.jsp", response.getForwardedUrl());
    }

    @Test
    public void aCommandWithoutAStepOfItsOwnForwardsNowhere() throws Exception {
        // The plain step runs but no forward is taken, so the response is never forwarded.
        run("plain");
        assertEquals(Arrays.asList(new Object[] {"plain"}), trail(request));
        assertNull(response.getForwardedUrl());
    }

    @Test
    public void anUnknownCommandFailsClearly() {
        try {
            CommandFactory.getCommand("noSuchCommand");
            fail("there is no such bean");
        } catch (BaseRuntimeException expected) {
            assertTrue(expected.getMessage().contains("noSuchCommand"));
        }
    }

    @Test
    public void helpWindowRunsTheMethodNamedByTheRequest() throws Exception {
        request.addParameter("method", "help");
        // The page address is built from url, then method set to the help value, then the
        // remaining parameters other than method, url and help. That gives
        // /doc/page.jsp?method=intro&a=1.
        request.addParameter("url", "/doc/page.jsp");
        request.addParameter("help", "intro");
        request.addParameter("a", "1");
        // The error, message and exception handlers of the context are published as the
        // jframe.error, jframe.message and jframe.exception attributes.
        CommandContext.getContext().getErrorHandler().addError("k", new Error("k", "an error"));
        run("helpWindow");
        assertEquals("/WEB-INF/jsp/help.jsp", response.getForwardedUrl());
        assertEquals("/doc/page.jsp?method=intro&a=1", request.getAttribute("url"));
        assertTrue(((net.privatra.util.IErrorHandler) request.getAttribute("jframe.error")).hasError());
        assertNotNull(request.getAttribute("jframe.message"));
        assertNotNull(request.getAttribute("jframe.exception"));

        request();
        request.addParameter("method", "help");
        // A javascript: url is dropped, leaving only the query. Without a help parameter, method
        // becomes "null".
        request.addParameter("url", "javascript:alert(1)");
        run("helpWindow");
        assertEquals("?method=null", request.getAttribute("url"));

        request();
        // A method name with no matching method in the command throws BaseRuntimeException.
        request.addParameter("method", "nothing");
        try {
            run("helpWindow");
            fail("no such method");
        } catch (BaseRuntimeException expected) {
        }
    }

    @Test
    public void interceptorsPublishCollectionsAndTheSqlCondition() throws Exception {
        Counting.loads = 0;
        // "items" holds all three ITEMS rows even with from=1, so the "ID > 1" condition is only
        // published and does not filter this list.
        request.addParameter("from", "1");
        run("lists");
        List items = (List) request.getAttribute("items");
        assertEquals(3, items.size());
        assertEquals("a", ((Map) items.get(0)).get("NAME"));
        Collection after = (Collection) request.getAttribute("after");
        assertEquals(2, after.size());
        assertEquals(2, ((Collection) request.getAttribute("cached")).size());
        assertEquals("ID > 1", CommandContext.getContext().getSqlInInterceptor());

        request();
        // On a second request the cached collection is served again without calling getCollection,
        // so loads stays at 1.
        run("lists");
        assertEquals(2, ((Collection) request.getAttribute("cached")).size());
        assertEquals("the cached collection is loaded once", 1, Counting.loads);
    }

    @Test
    public void listAndPageCollectionsQueryTheDataSource() {
        DataSource ds = (DataSource) ComponentFactory.getBean("dataSource");
        SqlListCollection list = new SqlListCollection();
        list.setDataSource(ds);
        assertEquals(3, list.getCollection("SELECT * FROM ITEMS", null).size());
        SqlPageCollection pages = new SqlPageCollection();
        pages.setDataSource(ds);
        // With 2 and 2 the rows "a" and "b" are skipped and the page starts at "c", while getCount
        // still reports all 3 rows.
        Page page = pages.getCollection("SELECT NAME FROM ITEMS ORDER BY ID", 2, 2, null);
        assertEquals(3, page.getCount());
        assertEquals("c", ((Map) page.getDatas().get(0)).get("NAME"));
    }

    @Test
    public void withoutALicenceEveryCommandEndsOnTheErrorForward() throws Exception {
        ServletDispatcher dispatcher = new ServletDispatcher();
        // Initialised on the same servlet context through a mock config. The servlet path picks
        // the helpWindow command, and the request ends on the error forward with a
        // BaseRuntimeException stored under "system".
        dispatcher.init(new MockServletConfig(servletContext));
        MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "GET", "/helpWindow.cmd");
        req.setServletPath("/helpWindow.cmd");
        MockHttpServletResponse res = new MockHttpServletResponse();
        dispatcher.service(req, res);
        assertEquals("/WEB-INF/jsp/error.jsp", res.getForwardedUrl());
        IExceptionHandler exceptions = (IExceptionHandler) req.getAttribute("jframe.exception");
        assertTrue(exceptions.get("system") instanceof BaseRuntimeException);

        ServletDispatcherForward global = (ServletDispatcherForward) ComponentFactory.getBean("global");
        // an exception's class names a forward of the global forward
        global.getMappings().setProperty(BaseRuntimeException.class.getName(), "refused");
        // The exception class name maps to "refused", which maps to /refused.jsp. The finally
        // block removes both entries, so the global forward is left as configured for later tests.
        global.getMappings().setProperty("refused", "/refused.jsp");
        try {
            res = new MockHttpServletResponse();
            dispatcher.service(req, res);
            assertEquals("/refused.jsp", res.getForwardedUrl());
        } finally {
            global.getMappings().remove(BaseRuntimeException.class.getName());
            global.getMappings().remove("refused");
        }
        // After service returns, the command context no longer holds a command.
        assertSame(null, CommandContext.getContext().getCommand());
    }
}
