/*
 * Tests the QuickDao, DBUtil and IOUtil helpers against a database reached through a Spring
 * context loaded from the classpath. start() builds a fresh context and creates table LD_T with
 * three rows plus a view LD_V over it. All three tests read that fixture, so the asserted counts
 * and values depend on it. stop() tears the context down after the class.
 */
package org.ld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;
import net.privatra.waf.ComponentFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ld.dao.QuickDao;
import org.ld.soa.util.DBUtil;
import org.ld.soa.util.IOUtil;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The org.ld helpers on the application's own "dataSource" bean.
 */
public class OrgLdHelpersTest {

    @BeforeClass
    public static void start() {
        // Any existing context is destroyed before a new one is built, so the fixture is created
        // in the context these tests use.
        ComponentFactory.destroy();
        ComponentFactory.initApplicationContextInClassPath();
        // The view depends on LD_T, so it has to be dropped before the table or the table drop can
        // fail.
        QuickDao.excuteUpdateSql(null, "DROP VIEW LD_V IF EXISTS");
        QuickDao.excuteUpdateSql(null, "DROP TABLE LD_T IF EXISTS");
        QuickDao.excuteUpdateSql(null, "CREATE TABLE LD_T (ID INT, NAME VARCHAR(10), DAY DATE, STAMP TIMESTAMP)");
        // For i = 2 the row is ID 2, name n2, and a day and a minute built from the digit 2. The
        // single-digit padding only works while i stays at 9 or below.
        for (int i = 1; i <= 3; i++) {
            assertEquals(1, QuickDao.excuteUpdateSql(null,
                "INSERT INTO LD_T VALUES (" + i + ", 'n" + i + "', DATE '2026-01-0" + i + "', TIMESTAMP '2026-01-01 10:0" + i + ":00')"));
        }
        QuickDao.excuteUpdateSql(null, "CREATE VIEW LD_V AS SELECT ID FROM LD_T");
    }

    @AfterClass
    public static void stop() {
        ComponentFactory.destroy();
    }

    @Test
    public void quickDaoQueriesAndPages() {
        List rows = QuickDao.excuteQuerySql("SELECT * FROM LD_T ORDER BY ID");
        assertEquals(3, rows.size());
        Map first = (Map) rows.get(0);
        assertEquals("n1", first.get("NAME"));
        // Values come back as strings: the DATE column as year-month-day, and the TIMESTAMP cut
        // off at the minutes.
        assertEquals("2026-01-01", first.get("DAY"));
        assertEquals("2026-01-01 10:01", first.get("STAMP"));

        Page byInfo = QuickDao.excuteQueryPageSql("SELECT ID FROM LD_T ORDER BY ID", 1, 2);
        assertEquals(3, byInfo.getCount());
        // The total is 3 whatever the page size. The page from RowSelection(1, 2) holds two rows
        // starting at ID "2", so its first argument acts as a zero-based offset.
        Page bySelection = QuickDao.excuteQueryPageSql("SELECT ID FROM LD_T ORDER BY ID", new RowSelection(1, 2));
        assertEquals(3, bySelection.getCount());
        assertEquals(2, bySelection.getDatas().size());
        assertEquals("2", ((Map) bySelection.getDatas().get(0)).get("ID"));
    }

    @Test
    public void dbUtilReadsTheSchemaAndPages() throws Exception {
        assertTrue(DBUtil.isTableExist(null, "LD_T"));
        // A view of the same schema is rejected, so the check only matches real tables.
        assertFalse("a view is not a table", DBUtil.isTableExist(null, "LD_V"));
        // Columns are listed in declaration order.
        assertEquals("[ID, NAME, DAY, STAMP]", DBUtil.getTableColumns(null, "LD_T").toString());
        assertTrue(DBUtil.getTablesFromDB((javax.sql.DataSource) null, "LD_%", new String[] {"VIEW"}).contains("LD_V"));

        Page page = DBUtil.excuteQueryPageSql(null, "SELECT ID FROM LD_T", 0, 10);
        assertNotNull(page);
        assertEquals(3, page.getCount());

        // one foreign key a column pair, each under its own name
        QuickDao.excuteUpdateSql(null, "DROP TABLE LD_APP_CHILD IF EXISTS");
        QuickDao.excuteUpdateSql(null, "DROP TABLE LD_APP_PARENT IF EXISTS");
        // Each parent column is UNIQUE, so each single-column foreign key has a unique key to
        // reference.
        QuickDao.excuteUpdateSql(null, "CREATE TABLE LD_APP_PARENT (A INT UNIQUE, B INT UNIQUE)");
        QuickDao.excuteUpdateSql(null, "CREATE TABLE LD_APP_CHILD (A INT, B INT)");
        // The LinkedHashMap keeps pair A before pair B, so the statements come back in insertion
        // order.
        Map pairs = new java.util.LinkedHashMap();
        pairs.put("A", "A");
        pairs.put("B", "B");
        // The helper returns statements, and the test runs them one by one.
        List keys = new DBUtil().createForeignKey("LD_APP_CHILD", "LD_APP_PARENT", pairs, false);
        for (int i = 0; i < keys.size(); i++) {
            QuickDao.excuteUpdateSql(null, (String) keys.get(i));
        }
        assertEquals(2, keys.size());

        // The lines "select 1" and "from t;" join with a space into one statement. The "--" line
        // is dropped, and the trailing text with no semicolon is not returned, which leaves 2.
        List sqls = DBUtil.getExcuteSqlList("select 1\nfrom t;\n-- note\nselect 2;\nunfinished");
        assertEquals(2, sqls.size());
        assertEquals("select 1 from t", sqls.get(0));

        Connection conn = DBUtil.getDBConnection("", new HashMap());
        try {
            // The first element is the list of column names, so the data rows start at index 1 and
            // index 3 is ID 3.
            List result = DBUtil.changeResultSetToList(conn.createStatement().executeQuery("SELECT ID, NAME FROM LD_T ORDER BY ID"));
            assertEquals("[ID, NAME]", result.get(0).toString());
            assertEquals("n3", ((Map) result.get(3)).get("NAME"));
        } finally {
            // The connection is closed in finally, so a failed assertion doesn't leave it open.
            conn.close();
        }

        MockHttpServletResponse response = new MockHttpServletResponse();
        // The output page is expected to name the tables and the database product.
        DBUtil.getOutTable(new MockHttpServletRequest(), response);
        assertTrue(response.getContentAsString().contains("LD_T"));
        assertTrue(response.getContentAsString().contains("HSQL Database Engine"));
    }

    @Test
    public void ioUtilReadsPlainAndMultipartRequests() throws Exception {
        MockHttpServletRequest plain = new MockHttpServletRequest("POST", "/x");
        plain.addParameter("a", "1");
        assertEquals("1", IOUtil.handleRequestToMap(plain).get("a"));

        // a value of UTF-8 text longer than one read of the stream
        StringBuilder text = new StringBuilder();
        // 2000 three-byte characters give a 6000-byte value.
        for (int i = 0; i < 2000; i++) {
            text.append('\u4f60');
        }
        MockHttpServletRequest multipart = new MockHttpServletRequest("POST", "/x");
        multipart.addHeader("Content-type", "multipart/form-data; boundary=XX");
        multipart.setContent(("--XX\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n" + text + "\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"x.txt\"\r\nContent-Type: text/plain\r\n\r\n"
            + "data\r\n--XX--\r\n").getBytes("UTF-8"));
        Map fields = IOUtil.handleRequestToMap(multipart);
        assertEquals(text.toString(), fields.get("a"));
        // The file part is returned as its text content under the field name "f".
        assertEquals("data", fields.get("f"));

        // without a boundary parameter the body's first line gives it
        multipart = new MockHttpServletRequest("POST", "/x");
        // With no boundary parameter, "--XX" on the body's first line must be recognised as the
        // boundary.
        multipart.addHeader("Content-type", "multipart/form-data");
        multipart.setContent("--XX\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nhello\r\n--XX--\r\n".getBytes("UTF-8"));
        assertEquals("hello", IOUtil.handleRequestToMap(multipart).get("a"));
    }
}
