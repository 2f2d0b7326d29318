/*
 * Runs grid, view, collection, SQL-configured and XML-HTTP commands through Dispatch against a
 * five-row PETS table, checking what each leaves in the request, the session and the response. The
 * nested classes are command and helper implementations whose results the tests check. Each test
 * builds a mock request per command, runs it, and reads the outcome through grid() or request
 * attributes. The servlet context is shared, while the session is replaced before every test.
 * Conditions a command keeps in the session therefore carry across the requests of one test but
 * never into the next.
 */
package net.privatra.waf.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.privatra.commons.jdbc.object.QueryDao;
import net.privatra.util.IErrorHandler;
import net.privatra.util.IMessageHandler;
import net.privatra.util.Page;
import net.privatra.util.QueryUtil;
import net.privatra.util.RowSelection;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.interceptor.SqlInterceptor;
import net.privatra.waf.mvc.support.NtmastFlexGridTag;
import net.privatra.waf.mvc.support.SqlProcessUtil;
import net.privatra.waf.mvc.support.XmlHttpCommand;
import net.privatra.test.TestBean;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.grid.flex.model.GridInfo;
import net.privatra.web.taglib.util.Global;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ld.soa.util.RequestUtil;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * The grid, view and XML-HTTP commands, run as ServletDispatcher.service runs them behind its
 * licence check, on the PETS table.
 */
public class GridCommandsTest {

    /**
     * Loaded once in start and closed in stop, shared by all tests of the class.
     */
    private static ClassPathXmlApplicationContext context;
    /**
     * Used both to build the table in start and by petsPage for its queries.
     */
    private static DataSource ds;
    private MockServletContext servletContext = new MockServletContext();
    /**
     * Replaced before each test by newSession; request() attaches it to every request, so saved
     * search conditions and grid definitions persist between the requests of one test.
     */
    private MockHttpSession session;
    /**
     * The request and response of the latest run, read by grid() and by the assertions after run
     * returns.
     */
    private MockHttpServletRequest request;
    private MockHttpServletResponse response;

    /**
     * Adds a message naming the populated view and returns the page.list key; the first test
     * expects that key to forward to /list.jsp.
     */
    public static class Form extends ViewCommandSupport {
        protected String execute(HttpServletRequest req, HttpServletResponse rep, IErrorHandler errors,
                IMessageHandler messages, ViewHelper viewHelper) {
            messages.addMessage("saved", "saved " + ((TestBean) viewHelper.getView()).getName());
            return "page.list";
        }
    }

    /** Keeps what the query commands hand to query, and pages PETS as their users do. */
    static Page petsPage(HttpServletRequest req, QueryHelper helper, Map map) {
        // The map and row selection are stored as attributes so the tests can check what the
        // command support passed in.
        req.setAttribute("map", map);
        req.setAttribute("rows", helper.getRowSelection());
        // Only the first value of the NAME condition is used; with no NAME condition the query
        // gets no WHERE at all.
        String[] name = (String[]) map.get("NAME");
        // Quotes are doubled, so the name O'Neil becomes 'O''Neil' inside the SQL literal.
        String where = name == null ? "" : " WHERE NAME = '" + name[0].replace("'", "''") + "'";
        QueryDao dao = new QueryDao();
        dao.setDataSource(ds);
        // The row selection limits the result to the requested page, and QueryUtil.getOrderBy adds
        // the ordering taken from the map.
        return dao.query("SELECT * FROM PETS" + where + QueryUtil.getOrderBy(map), helper.getRowSelection());
    }

    /**
     * Pages PETS with the conditions and row selection the command support worked out from the
     * request.
     */
    public static class Pets extends QueryCommandSupport {
        public String query(HttpServletRequest req, HttpServletResponse rep, QueryHelper helper, Map map) {
            helper.setPage(petsPage(req, helper, map));
            return "page.list";
        }
    }

    /**
     * Ignores the database and hands two fixed rows to the grid; the test checks only the
     * conditions map and that the grid shows those two rows.
     */
    public static class PetsNoPage extends QueryCommandSupportNoPage {
        public String query(HttpServletRequest req, HttpServletResponse rep, QueryHelper helper, Map map) {
            req.setAttribute("map", map);
            helper.setDatas(Arrays.asList(new Object[] {"a", "b"}));
            return "page.list";
        }
    }

    /** Runs the request's "meanwhile" on another thread, to its end, before it answers. */
    public static class Owner implements IParameters {
        /**
         * Starts the Runnable on a new thread and joins it, so the other command runs to
         * completion in the middle of this one's processing.
         */
        public String getValues() {
            Runnable meanwhile = (Runnable) ServletCommandContext.getRequest().getAttribute("meanwhile");
            if (meanwhile != null) {
                Thread thread = new Thread(meanwhile);
                thread.start();
                try {
                    // Waiting here makes the other command's effects complete before this value is
                    // returned and the first command carries on.
                    thread.join();
                } catch (InterruptedException e) {
                    // getValues declares no checked exception, so an interrupt is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
            // The test with defaults expects this value as the OWNER condition of petsWithInit.
            return "Ann";
        }
    }

    /**
     * query and byName differ only in the key returned; the tests reach byName with method=byName
     * and expect it to forward to /byname.jsp.
     */
    public static class PetsWithInit extends QueryCommandSupportWithInit {
        public String query(HttpServletRequest req, HttpServletResponse rep, QueryHelper helper, Map map) {
            helper.setPage(petsPage(req, helper, map));
            return "page.list";
        }
        public String byName(HttpServletRequest req, HttpServletResponse rep, QueryHelper helper, Map map) {
            helper.setPage(petsPage(req, helper, map));
            return "page.byName";
        }
    }

    public static class SqlInit extends QueryCommandSupportWithSqlInit {
        /**
         * Sets a minAge attribute of 2 and returns page.list; the test expects three rows from
         * this command.
         */
        public String processParameter(HttpServletRequest req, HttpServletResponse rep, QueryHelper helper, Map map) {
            req.setAttribute("minAge", Integer.valueOf(2));
            return "page.list";
        }
        /**
         * Keeps the fetched rows so the test can count them.
         */
        public void processList(HttpServletRequest req, List list) {
            req.setAttribute("list", list);
        }
    }

    /**
     * Same as SqlInit for the command support without paging; its list also holds three rows in
     * the test.
     */
    public static class SqlInitNoPage extends QueryCommandSupportWithSqlInitNoPage {
        public String processParameter(HttpServletRequest req, HttpServletResponse rep, QueryHelper helper, Map map) {
            req.setAttribute("minAge", Integer.valueOf(2));
            return "page.list";
        }
        public void processList(HttpServletRequest req, List list) {
            req.setAttribute("list", list);
        }
    }

    public static class Report extends ReportQueryCommandSupportWithSqlInit {
        /**
         * Sets minAge to 3; the test expects two report rows under report.data, Bob first.
         */
        public String processParameter(HttpServletRequest req, HttpServletResponse rep) {
            req.setAttribute("minAge", Integer.valueOf(3));
            return "page.list";
        }
        /**
         * Leaves the rows alone; the test reads them from report.data instead.
         */
        public void processList(HttpServletRequest req, List list) {
        }
    }

    /**
     * Supplies the condition that keeps BIRD rows out; the collection tests check BIRD is missing
     * from the results of the commands using it.
     */
    public static class Condition extends SqlInterceptor {
        public String getSql() {
            return "CODE <> 'BIRD'";
        }
    }

    public static class Echo extends XmlHttpCommand {
        /**
         * The bean arrives populated from the XML body; the reply echoes the name and one more
         * than the age, so age 3 comes back as 4.
         */
        protected String execute(HttpServletRequest req, HttpServletResponse rep, IErrorHandler errors,
                IMessageHandler messages, Object bean) {
            TestBean pet = (TestBean) bean;
            return "<pet><name>" + pet.getName() + "</name><age>" + (pet.getAge() + 1) + "</age></pet>";
        }
    }

    @BeforeClass
    public static void start() {
        // The configuration supplies the dataSource bean read below.
        context = new ClassPathXmlApplicationContext("net/privatra/waf/mvc/grid-commands-test.xml");
        ds = (DataSource) context.getBean("dataSource");
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        // Dropping first lets the table be rebuilt from scratch if it already exists in the
        // database.
        jdbc.update("DROP TABLE PETS IF EXISTS");
        jdbc.update("CREATE TABLE PETS (ID INT PRIMARY KEY, NAME VARCHAR(20), AGE INT)");
        String[] names = {"Rex", "Tom", "Kit", "Bob", "Max"};
        // Inserts Rex, Tom, Kit, Bob and Max with ids 1 to 5 and each age equal to its id, the
        // numbers the assertions below rely on.
        for (int i = 0; i < names.length; i++) {
            jdbc.update("INSERT INTO PETS VALUES (?, ?, ?)", new Object[] {Integer.valueOf(i + 1), names[i], Integer.valueOf(i + 1)});
        }
    }

    @AfterClass
    public static void stop() {
        // ComponentFactory's state is destroyed before the Spring context is closed.
        ComponentFactory.destroy();
        context.close();
    }

    @Before
    public void newSession() {
        session = new MockHttpSession(servletContext);
    }

    private MockHttpServletRequest request(String name) {
        // Both the URI and the servlet path are /name.cmd, for example /pets.cmd for pets,
        // matching the URL Dispatch records.
        MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "GET", "/" + name + ".cmd");
        req.setServletPath("/" + name + ".cmd");
        // All requests of one test share the session, which carries saved conditions and grid
        // definitions between them.
        req.setSession(session);
        return req;
    }

    private void run(String name, MockHttpServletRequest req) throws Exception {
        // Kept so grid() and the assertions read the latest run; a new response per run keeps
        // earlier output out of getContentAsString.
        request = req;
        response = new MockHttpServletResponse();
        Dispatch.run(name, req, response, servletContext);
    }

    private Page grid() {
        // The page sits in a request attribute whose name is looked up through Global rather than
        // written here.
        return (Page) request.getAttribute(Global.getString("flexgrid.data"));
    }

    /** Keeps a grid's query and columns in the session, as its tag does. */
    private void gridOf(String unique, String sql, String columns) {
        // Builds the GridInfo the grid tag would keep: the SQL plus the query columns, stored
        // under QueryTool.GRID followed by the given unique name.
        GridInfo grid = new GridInfo();
        grid.setSql(sql);
        // LinkedHashMap keeps the columns in the given order, each mapped to itself; these are the
        // only names a sortName may use.
        java.util.Map cols = new java.util.LinkedHashMap();
        for (String c : columns.split(",")) {
            cols.put(c, c);
        }
        grid.setQueryColumns(cols);
        // Callers pass keys such as Pets' class name plus .cmd, commonQuery.cmd or a request URI,
        // each the key under which that command finds its grid in these tests.
        session.setAttribute(QueryTool.GRID + unique, grid);
    }

    @Test
    public void aViewCommandFillsANewViewFromTheRequest() throws Exception {
        // Parameters name and age fill a new view bean left under html.data; Form's message makes
        // the handler under jframe.message report one.
        MockHttpServletRequest req = request("form");
        req.addParameter("name", "Rex");
        req.addParameter("age", "4");
        run("form", req);
        TestBean view = (TestBean) req.getAttribute(Global.getString("html.data"));
        assertEquals("Rex", view.getName());
        assertEquals(4, view.getAge());
        assertTrue(((IMessageHandler) req.getAttribute("jframe.message")).hasMessage());
        assertEquals("/list.jsp", response.getForwardedUrl());
    }

    @Test
    public void pageSortAndSearchReachTheQuery() throws Exception {
        // Only ID, NAME and AGE are grid columns, which decides what sortName may name.
        gridOf(Pets.class.getName() + ".cmd", null, "ID,NAME,AGE");
        MockHttpServletRequest req = request("pets");
        // Page 2 of size 2 starts at zero-based row 2; sorted by AGE DESC the ids run 5,4,3,2,1,
        // so that page holds ids 3 and 2.
        req.addParameter(QueryTool.PAGE_INDEX, "2");
        req.addParameter(QueryTool.PAGE_SIZE, "2");
        req.addParameter("sortName", "AGE");
        req.addParameter("sortType", "DESC");
        run("pets", req);
        Map map = (Map) req.getAttribute("map");
        assertEquals("AGE", map.get("sortName"));
        assertEquals("DESC", map.get("sortType"));
        assertEquals(2, ((RowSelection) req.getAttribute("rows")).getFirstRow().intValue());
        assertEquals(Arrays.asList(new Object[] {"3", "2"}), ids(grid()));
        // The page index is handed back as a request attribute for the page to show.
        assertEquals("2", req.getAttribute(QueryTool.PAGE_INDEX));

        req = request("pets");
        // search.NAME arrives in the map under NAME as a String array, while the sort value is not
        // a grid column and is dropped.
        req.addParameter("search.NAME", "Tom");
        req.addParameter("sortName", "NAME; DROP TABLE PETS");
        run("pets", req);
        map = (Map) req.getAttribute("map");
        assertEquals("Tom", ((String[]) map.get("NAME"))[0]);
        assertNull("only a column of the grid sorts", map.get("sortName"));
        // Only Tom, id 2, matches the name.
        assertEquals(Arrays.asList(new Object[] {"2"}), ids(grid()));

        // a page past the last one falls back to the page before it
        req = request("pets");
        // Five rows in pages of 2 make three pages, so page 4 becomes page 3, which starts at row
        // 4 and holds only Max, id 5.
        req.addParameter(QueryTool.PAGE_INDEX, "4");
        req.addParameter(QueryTool.PAGE_SIZE, "2");
        run("pets", req);
        assertEquals(Arrays.asList(new Object[] {"5"}), ids(grid()));
        assertEquals("3", req.getAttribute(QueryTool.PAGE_INDEX));
    }

    private static List ids(Page page) {
        List ids = new java.util.ArrayList();
        for (int i = 0; i < page.getDatas().size(); i++) {
            Map row = (Map) page.getDatas().get(i);
            // PETS rows carry ID while PET_CATEGORY rows carry CODE; either way the values come
            // back as strings.
            ids.add(row.containsKey("ID") ? row.get("ID") : row.get("CODE"));
        }
        return ids;
    }

    @Test
    public void commandsWithDefaultsKeepTheirConditionsInTheSession() throws Exception {
        // petsNoPage gets an AGE default of 2 in its map without any request parameter.
        MockHttpServletRequest req = request("petsNoPage");
        run("petsNoPage", req);
        String[] age = (String[]) ((Map) req.getAttribute("map")).get("AGE");
        assertEquals("2", age[0]);
        assertEquals(2, grid().getDatas().size());

        // The defaults for petsWithInit are NAME Rex and OWNER Ann, so the first run counts one
        // pet.
        req = request("petsWithInit");
        run("petsWithInit", req);
        Map map = (Map) req.getAttribute("map");
        assertEquals("Rex", ((String[]) map.get("NAME"))[0]);
        assertEquals("Ann", ((String[]) map.get("OWNER"))[0]);
        assertEquals(1, grid().getCount());

        req = request("petsWithInit");
        // A search for Max replaces the defaults and is saved in the session.
        req.addParameter("search.NAME", "Max");
        run("petsWithInit", req);
        assertEquals("5", ((Map) grid().getDatas().get(0)).get("ID"));
        // Without search parameters, byName gets the saved Max condition instead of the defaults.
        req = request("petsWithInit");
        req.addParameter("method", "byName");
        run("petsWithInit", req);
        assertEquals("the saved condition", "Max", ((String[]) ((Map) req.getAttribute("map")).get("NAME"))[0]);
        assertEquals("/byname.jsp", response.getForwardedUrl());
        req = request("petsWithInit");
        // clear=true drops the saved condition, and the defaults apply again.
        req.addParameter("clear", "true");
        run("petsWithInit", req);
        assertEquals("the defaults again", "Rex", ((String[]) ((Map) req.getAttribute("map")).get("NAME"))[0]);
    }

    @Test
    public void aCommandKeepsItsConditionsUnderItsOwnNameWhileAnotherRuns() throws Exception {
        // The other command runs with its own session, so nothing it saves can land in the session
        // checked below.
        final MockHttpServletRequest other = new MockHttpServletRequest(servletContext, "GET", "/otherPets.cmd");
        other.setServletPath("/otherPets.cmd");
        other.setSession(new MockHttpSession(servletContext));
        MockHttpServletRequest req = request("petsWithInit");
        // Owner runs this Runnable during petsWithInit's run, so otherPets runs entirely in
        // between.
        req.setAttribute("meanwhile", new Runnable() {
            public void run() {
                try {
                    Dispatch.run("otherPets", other, new MockHttpServletResponse(), servletContext);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        run("petsWithInit", req);
        // The saved entry names petsWithInit, not otherPets, so the nested run did not change the
        // name the first command saves under.
        Map saved = (Map) ((List) session.getAttribute("SEARCHINFOINSESSION")).get(0);
        assertEquals("petsWithInit", saved.get("URL"));
    }

    @Test
    public void configuredSqlCommandsRunTheirQuery() throws Exception {
        // sqlInit pages three rows and also hands them to processList; sqlInitNoPage gives the
        // same three rows without a page.
        run("sqlInit", request("sqlInit"));
        assertEquals(3, grid().getCount());
        assertEquals(3, ((List) request.getAttribute("list")).size());
        run("sqlInitNoPage", request("sqlInitNoPage"));
        assertEquals(3, ((List) request.getAttribute("list")).size());
        // The report holds two rows with Bob first; a second run still gives two, so rows do not
        // pile up across runs.
        run("report", request("report"));
        List report = (List) request.getAttribute("report.data");
        assertEquals(2, report.size());
        assertEquals("Bob", ((Map) report.get(0)).get("NAME"));
        run("report", request("report"));
        assertEquals(2, ((List) request.getAttribute("report.data")).size());
    }

    @Test
    public void collectionCommandsRunTheGridsQueryWithTheInterceptorsCondition() throws Exception {
        // the first request leaves the query to the page, whose grid tag runs it
        run("commonInit", request("commonInit"));
        // No grid definition is in the session on this first run, so the command forwards to the
        // grid page.
        assertEquals("/grid.jsp", response.getForwardedUrl());
        // The tag runs on the same request and response, so it sees what the command set and
        // writes its HTML into the response checked below.
        MockPageContext page = new MockPageContext(servletContext, request, response);
        NtmastFlexGridTag tag = new NtmastFlexGridTag();
        tag.setPageContext(page);
        tag.setSql("SELECT CODE, NAME FROM PET_CATEGORY");
        tag.setColumns("CODE:Code,NAME:Name");
        tag.setKey("CODE");
        // The rendered table holds DOG but not BIRD, and CAT is written as the value of a
        // flexgrid.pk field taken from the CODE key.
        tag.doStartTag();
        tag.doEndTag();
        String html = response.getContentAsString();
        assertTrue(html, html.contains("<td>DOG</td>") && !html.contains("<td>BIRD</td>"));
        assertTrue(html, html.contains("name=\"flexgrid.pk\" value=\"CAT\""));

        // later requests find the grid's query in the session
        MockHttpServletRequest req = request("commonInit");
        // The grid's query is now found in the session; a like search on % with CODE sorting
        // returns CAT then DOG, BIRD still left out.
        req.addParameter("sortName", "CODE");
        req.addParameter("search.NAME", "%");
        req.addParameter("search.NAME.op", "like");
        run("commonInit", req);
        assertEquals(Arrays.asList(new Object[] {"CAT", "DOG"}), ids(grid()));

        gridOf("commonQuery.cmd", "SELECT CODE FROM PET_CATEGORY", "CODE");
        // Sorted by CODE descending, the two remaining codes come back as DOG, CAT.
        req = request("commonQuery");
        req.addParameter("sortName", "CODE");
        req.addParameter("sortType", "DESC");
        run("commonQuery", req);
        assertEquals(Arrays.asList(new Object[] {"DOG", "CAT"}), ids(grid()));

        // the condition holds beside every part of the grid's own WHERE, and comes before an ORDER BY
        gridOf("commonQuery.cmd", "SELECT CODE FROM PET_CATEGORY WHERE CODE = 'CAT' OR CODE = 'BIRD'", "CODE");
        // The grid's own WHERE admits CAT and BIRD, and with the interceptor's condition only CAT
        // remains.
        run("commonQuery", request("commonQuery"));
        assertEquals(Arrays.asList(new Object[] {"CAT"}), ids(grid()));
        // addConditionInSql adds a WHERE before the ORDER BY when the SQL has none.
        assertEquals("SELECT CODE FROM T WHERE CODE <> 'X' ORDER BY CODE",
            SqlProcessUtil.addConditionInSql("SELECT CODE FROM T ORDER BY CODE", "CODE <> 'X'"));

        // commonNoPage returns BIRD for a BIRD search, so the CODE <> 'BIRD' condition does not
        // reach this command's query.
        gridOf("commonNoPage.cmd", "SELECT CODE FROM PET_CATEGORY", "CODE");
        req = request("commonNoPage");
        req.addParameter("search.CODE", "BIRD");
        run("commonNoPage", req);
        assertEquals(Arrays.asList(new Object[] {"BIRD"}), ids(grid()));

        req = request("commonHql");
        // This grid is keyed by the request URI, /commonHql.cmd with its leading slash, unlike the
        // keys above; the SORT < 3 filter plus the CAT search leave CAT.
        gridOf(req.getRequestURI(), "SELECT CODE FROM PET_CATEGORY WHERE SORT < 3", "CODE");
        req.addParameter("search.CODE", "CAT");
        run("commonHql", req);
        assertEquals(Arrays.asList(new Object[] {"CAT"}), ids(grid()));

        try {
            // Built without its mappings, afterPropertiesSet refuses to start.
            new net.privatra.waf.mvc.CommonQueryCommand().afterPropertiesSet();
            fail("a collection command needs its mappings");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void xmlHttpCommandsAnswerInXml() throws Exception {
        MockHttpServletRequest req = request("echo");
        // The body is XML for a pet, which Echo receives as a populated bean.
        req.setMethod("POST");
        req.setContent("<pet><name>Rex</name><age>3</age></pet>".getBytes("UTF-8"));
        run("echo", req);
        assertEquals("<pet><name>Rex</name><age>4</age></pet>", response.getContentAsString());

        req = request("echo");
        // A body that is not XML yields an error document coded bean.populate instead of Echo's
        // reply.
        req.setContent("not xml".getBytes("UTF-8"));
        run("echo", req);
        assertTrue(response.getContentAsString(), response.getContentAsString().startsWith("<errors><error code=\"bean.populate\""));

        req = request("help");
        // %o% matches names containing o: of the five pets only Tom (2) and Bob (4), in that
        // order, under the columns Name and Id.
        req.addParameter("q", "%o%");
        run("help", req);
        assertEquals("<table><head><td>Name</td><td>Id</td></head><detail><tr><td>Tom</td><td>2</td></tr>"
                + "<tr><td>Bob</td><td>4</td></tr></detail></table>", response.getContentAsString());
        // a stored value with markup in it stays text
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        // Row 6 is removed in the finally, so other tests still see five pets.
        jdbc.update("INSERT INTO PETS VALUES (6, 'Jo & <b>', 6)");
        try {
            req = request("help");
            req.addParameter("q", "Jo%");
            run("help", req);
            // The ampersand and angle brackets come out as entities.
            assertTrue(response.getContentAsString(), response.getContentAsString().contains("<td>Jo &amp; &lt;b&gt;</td>"));
        } finally {
            jdbc.update("DELETE FROM PETS WHERE ID = 6");
        }

        // helpDown answers with a data.access error document.
        run("helpDown", request("helpDown"));
        assertTrue(response.getContentAsString(), response.getContentAsString().startsWith("<errors><error code=\"data.access\""));
    }

    @Test
    public void requestUtilPagesAGridRequest() {
        // Page 3 of size 4 starts at zero-based row 8 and holds at most 4 rows.
        MockHttpServletRequest req = request("x");
        req.addParameter(QueryTool.PAGE_INDEX, "3");
        req.addParameter(QueryTool.PAGE_SIZE, "4");
        RowSelection rows = RequestUtil.getRowSelection(req);
        assertEquals(8, rows.getFirstRow().intValue());
        assertEquals(4, rows.getMaxRows().intValue());
        Page page = new Page(Arrays.asList(new Object[] {"r"}), 4, 8, 9);
        // setPage exposes the page under the flexgrid.data attribute and its page index as a
        // string.
        RequestUtil.setPage(req, page);
        assertSame(page, req.getAttribute(Global.getString("flexgrid.data")));
        assertEquals("3", req.getAttribute(QueryTool.PAGE_INDEX));
    }
}
