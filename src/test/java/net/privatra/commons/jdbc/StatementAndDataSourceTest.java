/*
 * Tests the commons-jdbc layer against HSQLDB memory databases. PreparedStatementCreatorFactory
 * builds creators that bind values by declared SQL types, for single statements and for batches,
 * and JdbcTemplate runs them. Other tests cover V3SQLLogFilter logging a request's SQL together
 * with the data source's bean name, DelegatingDataSource applying settings to the connections it
 * wraps, the DB adapters rewriting a query into one page in their own dialect, and the adapter
 * factory recognising HSQLDB. Each test names its own database because pageOf and the other tests
 * create tables without dropping them, so a shared database would already hold those tables.
 */
package net.privatra.commons.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import net.privatra.commons.jdbc.core.BatchPreparedStatementCreator;
import net.privatra.commons.jdbc.core.BatchUpdateData;
import net.privatra.commons.jdbc.core.JdbcTemplate;
import net.privatra.commons.jdbc.core.PreparedStatementCreator;
import net.privatra.commons.jdbc.core.PreparedStatementCreatorFactory;
import net.privatra.commons.jdbc.core.RowMapper;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.core.V3PreparedStatementCreator;
import net.privatra.commons.jdbc.core.V3SQLLogFilter;
import net.privatra.commons.jdbc.datasource.DataSourceUtils;
import net.privatra.commons.jdbc.datasource.ExtendedConnection;
import net.privatra.commons.jdbc.datasource.delegating.DelegatingDataSource;
import net.privatra.commons.jdbc.db.adapter.DB2Adapter;
import net.privatra.commons.jdbc.db.adapter.DBAdapter;
import net.privatra.commons.jdbc.db.adapter.DbAdapterFactory;
import net.privatra.commons.jdbc.db.adapter.HSQLAdapter;
import net.privatra.commons.jdbc.db.adapter.MySQLAdapter;
import net.privatra.commons.jdbc.db.adapter.OracleAdapter;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class StatementAndDataSourceTest {

    /**
     * The name becomes part of an HSQLDB memory URL and may carry connection properties after a
     * semicolon, such as sql.syntax_ora=true, which the adapter test uses to switch the database's
     * dialect.
     */
    private static DriverManagerDataSource hsql(String name) {
        return new DriverManagerDataSource("jdbc:hsqldb:mem:" + name, "SA", "");
    }

    /**
     * Maps every row to an Object[] and keeps the first column as an Integer; casting through
     * Number accepts whatever numeric class the driver returns for an INT column.
     */
    private static List ids(JdbcTemplate jdbc, PreparedStatementCreator psc) {
        List rows = jdbc.query(psc, RowMapper.ARRAY);
        List ids = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            ids.add(Integer.valueOf(((Number) ((Object[]) rows.get(i))[0]).intValue()));
        }
        return ids;
    }

    @Test
    public void creatorsBindByDeclaredTypeSingleAndBatch() throws SQLException {
        DriverManagerDataSource ds = hsql("creators");
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        // Each column matches one of the declared parameter types below, so every kind of binding
        // is exercised once.
        jdbc.update("CREATE TABLE DOC (ID INT, TITLE VARCHAR(20), DAY DATE, BODY VARBINARY(10))");
        List declared = Arrays.asList(new Object[] {new SqlParameter(Types.INTEGER), new SqlParameter(Types.VARCHAR),
            new SqlParameter(Types.DATE), new SqlParameter(Types.VARBINARY)});
        // The factory pairs the SQL with the declared types, and each creator it makes binds one
        // array of values in that order.
        PreparedStatementCreatorFactory factory = new PreparedStatementCreatorFactory("INSERT INTO DOC VALUES (?, ?, ?, ?)", declared);
        // A java.util.Date goes into the DATE column; the query below reads it back as
        // java.sql.Date, so the value is converted on the way in by its declared type.
        PreparedStatementCreator psc = factory.newPreparedStatementCreator(
            new Object[] {Integer.valueOf(1), "a", new java.util.Date(0), new byte[] {1, 2}});
        assertTrue("the creator named in commons-jdbc.properties", psc instanceof V3PreparedStatementCreator);
        assertEquals(1, jdbc.update(psc));

        // With getRowNum 3, the rows for i = 0, 1 and 2 insert ids 2, 3 and 4 and leave the other
        // three columns null.
        BatchPreparedStatementCreator batch = factory.newBatchPreparedStatementCreator(new BatchUpdateData() {
            public int getRowNum() {
                return 3;
            }
            public Object[] getRow(int i) {
                return new Object[] {Integer.valueOf(i + 2), null, null, null};
            }
        });
        // The batch is run outside JdbcTemplate. The creator builds the statement with every row
        // already added, so executeBatch returns one update count per row, three in all.
        Connection con = ds.getConnection();
        PreparedStatement ps = batch.createPreparedStatement(con);
        assertEquals(3, ps.executeBatch().length);
        // Nothing else owns this statement or connection, so they are closed by hand.
        ps.close();
        con.close();

        // The same factory also accepts plain int type codes instead of SqlParameter objects; row
        // 1 is read back to check each bound type.
        Object[] row = (Object[]) jdbc.query(new PreparedStatementCreatorFactory("SELECT * FROM DOC WHERE ID = ?",
            new int[] {Types.INTEGER}).newPreparedStatementCreator(new Object[] {Integer.valueOf(1)}), RowMapper.ARRAY).get(0);
        assertEquals("a", row[1]);
        assertTrue(row[2] instanceof java.sql.Date);
        assertEquals(2, ((byte[]) row[3]).length);
        // A factory without parameters accepts a null value array. Four rows means row 1 plus the
        // three batch rows.
        assertEquals(4, ids(jdbc, new PreparedStatementCreatorFactory("SELECT ID FROM DOC").newPreparedStatementCreator(null)).size());
    }

    /** Keeps what the SQL log writes. */
    static class Captured extends AppenderSkeleton {
        /**
         * Each logged message, in arrival order; String.valueOf stores a null message as the text
         * "null".
         */
        final List lines = new ArrayList();
        protected void append(LoggingEvent event) {
            lines.add(String.valueOf(event.getMessage()));
        }
        /**
         * No layout is needed because the raw message is stored, not a formatted line.
         */
        public boolean requiresLayout() {
            return false;
        }
        public void close() {
        }
    }

    @Test
    public void sqlLogFilterLogsTheRequestsSqlWithItsDataSource() throws Exception {
        // The bean name is set and afterPropertiesSet called as a container would, since the log
        // line is expected to show that name in brackets.
        final DelegatingDataSource ds = new DelegatingDataSource(hsql("sqllog"));
        ds.setBeanName("appDataSource");
        ds.afterPropertiesSet();
        final JdbcTemplate jdbc = new JdbcTemplate(ds);
        jdbc.update("CREATE TABLE LOGGED (ID INT)");

        // The test expects the filter's output on this logger. The appender is attached and the
        // level lowered to DEBUG so the messages reach it.
        Logger sqlinfo = Logger.getLogger("net.privatra.commons.jdbc.sqlinfo");
        Captured captured = new Captured();
        sqlinfo.addAppender(captured);
        sqlinfo.setLevel(Level.DEBUG);
        try {
            MockHttpServletRequest request = new MockHttpServletRequest("GET", "/petstore/list.cmd");
            request.setQueryString("page=2");
            // The query runs in the servlet at the end of the filter chain, so it happens inside
            // the filtered request. That is why the URI with its query string is expected in the
            // log.
            new V3SQLLogFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain(new HttpServlet() {
                public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
                    ids(jdbc, new PreparedStatementCreatorFactory("SELECT ID FROM LOGGED WHERE ID > ?",
                        new int[] {Types.INTEGER}).newPreparedStatementCreator(new Object[] {Integer.valueOf(7)}));
                }
            }));
        } finally {
            // The logger is restored in finally; a null level makes it inherit again, so other
            // tests see the usual logging.
            sqlinfo.removeAppender(captured);
            sqlinfo.setLevel(null);
        }
        String all = captured.lines.toString();
        assertTrue(all, all.contains("list.cmd?page=2"));
        assertTrue(all, all.contains("[appDataSource]"));
        // The expected form puts the SQL in sql={...} and the bound values, as a list, in
        // params={[...]}.
        assertTrue(all, all.contains("sql={SELECT ID FROM LOGGED WHERE ID > ?}:params={[7]}"));
    }

    @Test
    public void delegatingDataSourceCustomisesAndWrapsItsConnections() throws SQLException {
        DelegatingDataSource ds = new DelegatingDataSource(hsql("delegating"));
        ds.setBeanName("named");
        ds.setReadOnly(true);
        ds.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
        // The connection is expected to come back wrapped as an ExtendedConnection that carries
        // the bean name under "dataSource", with read-only and serializable isolation already
        // applied.
        Connection con = DataSourceUtils.getConnection(ds);
        try {
            assertTrue(con instanceof ExtendedConnection);
            assertEquals("named", ((ExtendedConnection) con).getExtendedProperty("dataSource"));
            assertTrue(con.isReadOnly());
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
        } finally {
            // Releasing through DataSourceUtils closes the connection here, which the isClosed
            // check after the finally block confirms.
            DataSourceUtils.releaseConnection(con, ds);
        }
        assertTrue(con.isClosed());
    }

    @Test(expected = IllegalStateException.class)
    public void delegatingDataSourceNeedsADelegate() throws Exception {
        // Without a delegate, initialisation must throw IllegalStateException.
        new DelegatingDataSource().afterPropertiesSet();
    }

    /**
     * Fills table N with ids 1 to 10 and GRP = id % 2, so GRP 0 holds the even ids 2, 4, 6, 8 and
     * 10. The adapter then adds its limit parameters after the query's one INTEGER, and the values
     * after GRP 0, for start 1 and 2 rows. Skipping 2 and taking two rows gives 4 and 6.
     */
    private static List pageOf(DriverManagerDataSource ds, DBAdapter adapter, String sql) {
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        jdbc.update("CREATE TABLE N (ID INT, GRP INT)");
        for (int i = 1; i <= 10; i++) {
            jdbc.update("INSERT INTO N VALUES (" + i + ", " + (i % 2) + ")");
        }
        // MySQLAdapter is let through even when supportsLimit answers false for this SQL.
        assertTrue(adapter.supportsLimit(sql) || adapter instanceof MySQLAdapter);
        // declareLimitParam and setLimitParamValue must agree. The first extends the declared
        // types and the second extends the values, in the order getLimitString places the bounds
        // in its SQL.
        List declared = adapter.declareLimitParam(Arrays.asList(new Object[] {new SqlParameter(Types.INTEGER)}));
        Object[] values = adapter.setLimitParamValue(new Object[] {Integer.valueOf(0)}, 1, 2);
        PreparedStatementCreator psc = new PreparedStatementCreatorFactory(adapter.getLimitString(sql), declared)
            .newPreparedStatementCreator(values);
        return ids(jdbc, psc);
    }

    @Test
    public void adaptersPageInTheirOwnSql() {
        // even ids are 2,4,6,8,10: from row 1, two rows
        List expected = Arrays.asList(new Object[] {Integer.valueOf(4), Integer.valueOf(6)});
        String sql = "SELECT ID FROM N WHERE GRP = ? ORDER BY ID";
        // Each memory database is switched to the dialect its adapter writes, so every adapter's
        // SQL runs in the syntax it targets.
        assertEquals(expected, pageOf(hsql("ora;sql.syntax_ora=true"), new OracleAdapter(), sql));
        assertEquals(expected, pageOf(hsql("mys;sql.syntax_mys=true"), new MySQLAdapter(), sql));
        // HSQLDB numbers rows only in an empty OVER(), so the DB2 query goes without ORDER BY
        assertEquals(expected, pageOf(hsql("db2;sql.syntax_db2=true"), new DB2Adapter(), "SELECT ID FROM N WHERE GRP = ?"));
        // With DISTINCT, DB2Adapter declines to page the query.
        assertFalse(new DB2Adapter().supportsLimit("SELECT DISTINCT ID FROM N"));
        // a bare star too, with bounds to bind and with the bounds in the SQL
        DriverManagerDataSource star = hsql("db2star;sql.syntax_db2=true");
        assertEquals(expected, pageOf(star, new DB2Adapter(), "SELECT * FROM N WHERE GRP = ?"));
        // getStaticPageSQL writes the bounds into the SQL text, so the creator below gets an empty
        // type list and an empty value array.
        String page = new DB2Adapter().getStaticPageSQL("SELECT * FROM N WHERE GRP = 0", 1, 2);
        // This reuses the db2star database, whose table N the pageOf call above already filled.
        assertEquals(expected, ids(new JdbcTemplate(star),
            new PreparedStatementCreatorFactory(page, new ArrayList()).newPreparedStatementCreator(new Object[0])));
    }

    @Test
    public void factoryPicksTheHsqlAdapterWithItsErrorCodes() {
        // The factory picks the adapter from the data source alone. HSQLAdapter offers no limit
        // support, and its data integrity codes are expected to include "-104".
        DBAdapter adapter = DbAdapterFactory.getInstance().getDBAdapter(hsql("factory"));
        assertTrue(adapter instanceof HSQLAdapter);
        assertFalse(adapter.supportsLimit("SELECT 1 FROM N"));
        assertTrue(Arrays.asList(adapter.getErrorCodes().getDataIntegrityViolationCodes()).contains("-104"));
    }
}
