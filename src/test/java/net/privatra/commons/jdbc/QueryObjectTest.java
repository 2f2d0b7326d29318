/*
 * Builds a 25-row PERSON table in HSQLDB with Oracle syntax and runs the query objects against it.
 * MappingSqlQuery pages in Java, or in SQL when given an OracleAdapter. Queryer is recompiled with
 * new SQL, and QueryDao, SqlFunction and JdbcTemplate's translation of SQL errors into data-access
 * exceptions are covered too. Every expected count follows from AGE = 20 + ID % 3, so age 21 holds
 * IDs 1, 4, ... 25, nine rows.
 */
package net.privatra.commons.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.DataIntegrityViolationException;
import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.dao.InvalidDataAccessResourceUsageException;
import net.privatra.commons.jdbc.core.JdbcTemplate;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.db.adapter.DBAdapter;
import net.privatra.commons.jdbc.db.adapter.OracleAdapter;
import net.privatra.commons.jdbc.object.MappingSqlQuery;
import net.privatra.commons.jdbc.object.QueryDao;
import net.privatra.commons.jdbc.object.Queryer;
import net.privatra.commons.jdbc.object.SqlFunction;
import net.privatra.commons.jdbc.object.SqlUpdate;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class QueryObjectTest {

    private static DataSource ds;

    @BeforeClass
    public static void data() {
        // Oracle syntax on, so that the Oracle adapter's paging SQL runs here too
        ds = new DriverManagerDataSource("jdbc:hsqldb:mem:queryobjects;sql.syntax_ora=true", "SA", "");
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        jdbc.update("CREATE TABLE PERSON (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL, AGE INT)");
        SqlUpdate insert = new SqlUpdate(ds, "INSERT INTO PERSON VALUES (?, ?, ?)");
        insert.setTypes(new int[] {Types.INTEGER, Types.VARCHAR, Types.INTEGER});
        for (int i = 1; i <= 25; i++) {
            // AGE is 20 + i % 3: i = 7 gives 21, i = 8 gives 22 and i = 24 gives 20.
            assertEquals(1, insert.update(new Object[] {Integer.valueOf(i), "p" + i, Integer.valueOf(20 + i % 3)}));
        }
    }

    /** The names of the people of one age, as a subclass of MappingSqlQuery does it. */
    static class NamesByAge extends MappingSqlQuery {
        private final DBAdapter adapter;
        NamesByAge(DBAdapter adapter) {
            super(ds, "SELECT ID, NAME FROM PERSON WHERE AGE = ? ORDER BY ID");
            declareParameter(new SqlParameter(Types.INTEGER));
            this.adapter = adapter;
        }
        /**
         * A given adapter replaces the one the query would otherwise use, which moves the paging
         * into SQL in the Oracle test.
         */
        public DBAdapter getDbAdapter() {
            return adapter != null ? adapter : super.getDbAdapter();
        }
        protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            return rs.getString("NAME");
        }
    }

    @Test
    public void aMappingQueryListsFindsAndPagesInJava() {
        NamesByAge q = new NamesByAge(null);
        List all = q.execute(21);                     // ids 1,4,...,25: 9 rows
        assertEquals(9, all.size());
        assertEquals("p4", all.get(1));
        // RowSelection(3, 4) starts at row index 3 and takes 4, which from IDs 1, 4, 7, 10, 13,
        // 16, 19 gives 10, 13, 16, 19. The count still covers all 9 matches, and getStart reports
        // the first row.
        Page page = q.executePage(new RowSelection(3, 4), new Object[] {Integer.valueOf(21)});
        assertEquals(9, page.getCount());
        assertEquals(4, page.getDatas().size());
        assertEquals("p10", page.getDatas().get(0));
        assertEquals(Integer.valueOf(3), Integer.valueOf(page.getStart()));
        RowSelection fromThree = new RowSelection();
        fromThree.setFirstRow(Integer.valueOf(3));
        // Rows from index 3 to the end: 9 - 3 = 6.
        assertEquals("no max rows, no limit", 6, q.executePage(fromThree, new Object[] {Integer.valueOf(21)}).getDatas().size());
        try {
            // findObject expects at most one row: nine raise an error, while none give null.
            q.findObject(21);
            fail("nine rows are not one");
        } catch (InvalidDataAccessApiUsageException expected) {
        }
        assertNull(q.findObject(99));
    }

    @Test
    public void pagesInSqlWhereTheAdapterSupportsIt() {
        // The same page as above, now cut by the adapter's SQL; the results match the Java paging.
        NamesByAge q = new NamesByAge(new OracleAdapter());
        Page page = q.executePage(new RowSelection(3, 4), new Object[] {Integer.valueOf(21)});
        assertEquals(9, page.getCount());
        assertEquals(4, page.getDatas().size());
        assertEquals("p10", page.getDatas().get(0));
        assertEquals("p19", page.getDatas().get(3));

        // Index 8 is the last of the 9 rows, ID 25, so the page holds one map keyed by column
        // name.
        Page maps = q.executePage2Map(new RowSelection(8, 4), new Object[] {Integer.valueOf(21)}, null);
        assertEquals(9, maps.getCount());
        assertEquals(1, maps.getDatas().size());
        assertEquals("p25", ((Map) maps.getDatas().get(0)).get("NAME"));
    }

    @Test
    public void queryerReusedWithNewSqlAndQueryDao() {
        Queryer queryer = new Queryer();
        queryer.setDataSource(ds);
        queryer.setSql("SELECT NAME FROM PERSON WHERE ID = 7");
        queryer.compile();
        assertEquals("p7", queryer.getObject("NAME"));
        // Setting new SQL and compiling again lets one Queryer run a second query.
        queryer.setSql("SELECT NAME, AGE FROM PERSON WHERE ID = 8");
        queryer.compile();
        // With no parameters and two columns the row comes back as a map; AGE is 20 + 8 % 3 = 22
        // and is read as the string 22.
        Map row = (Map) queryer.findObject((Object[]) null);
        assertEquals("p8", row.get("NAME"));
        assertEquals("22", row.get("AGE"));

        Queryer byId = new Queryer();
        byId.setDataSource(ds);
        byId.setSql("SELECT NAME FROM PERSON WHERE ID = ?");
        byId.declareParameter(new SqlParameter(Types.INTEGER));
        byId.compile();
        assertEquals("p9", byId.getObject(new Object[] {Integer.valueOf(9)}, "NAME"));
        // No matching row gives null rather than an error.
        assertNull(byId.getObject(new Object[] {Integer.valueOf(99)}, "NAME"));

        QueryDao dao = new QueryDao();
        dao.setDataSource(ds);
        assertEquals(25, dao.query("SELECT * FROM PERSON").size());
        // Starting at index 20 with room for 10 rows, only 5 remain (IDs 21 to 25) while the count
        // stays 25; ID comes back as a string.
        Page page = dao.query("SELECT ID FROM PERSON ORDER BY ID", new RowSelection(20, 10));
        assertEquals(25, page.getCount());
        assertEquals(5, page.getDatas().size());
        assertEquals("21", ((Map) page.getDatas().get(0)).get("ID"));
    }

    @Test
    public void sqlFunctionReturnsOneValue() {
        // run gives the single value as an int.
        assertEquals(25, new SqlFunction(ds, "SELECT COUNT(*) FROM PERSON").run());
        SqlFunction max = new SqlFunction(ds, "SELECT MAX(ID) FROM PERSON WHERE AGE = ?", new int[] {Types.INTEGER});
        // Age 20 means an ID divisible by 3, and the largest of those up to 25 is 24.
        assertEquals(24, max.run(20));
        // Types.CHAR as the result type, read back as an object through runGeneric.
        SqlFunction name = new SqlFunction(ds, "SELECT NAME FROM PERSON WHERE ID = ?", new int[] {Types.INTEGER}, Types.CHAR);
        assertEquals("p3", name.runGeneric(3));
        try {
            // Twenty-five rows where a function needs one.
            new SqlFunction(ds, "SELECT ID FROM PERSON").run();
            fail("a function returns one row");
        } catch (InvalidDataAccessApiUsageException expected) {
        }
    }

    @Test
    public void sqlExceptionsAreTranslatedByTheAdapter() {
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        try {
            // ID 1 already exists, and the translated exception's message carries the SQL that
            // failed.
            jdbc.update("INSERT INTO PERSON VALUES (1, 'again', 1)");
            fail("duplicate key");
        } catch (DataIntegrityViolationException expected) {
            assertTrue(expected.getMessage().contains("INSERT INTO PERSON"));
        }
        try {
            // A missing table maps to a resource-usage exception rather than an integrity
            // violation.
            jdbc.update("UPDATE NO_SUCH_TABLE SET X = 1");
            fail("no such table");
        } catch (InvalidDataAccessResourceUsageException expected) {
        }
    }
}
