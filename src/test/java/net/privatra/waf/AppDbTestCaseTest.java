/*
 * Runs a JUnit 3 style DbTestCase against the application's configured dataSource bean. It drops
 * and creates a table, inserts a row, then empties the table, counting rows through Spring's
 * JdbcTemplate after the insert and after emptying.
 */
package net.privatra.waf;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A database test as the framework's users write them, on the application's own configuration.
 */
public class AppDbTestCaseTest extends DbTestCase {

    public AppDbTestCaseTest(String name) {
        super(name);
    }

    /**
     * Supplies the data source as the "dataSource" bean read through the inherited getBean.
     */
    public DataSource getDs() {
        return (DataSource) getBean("dataSource");
    }

    public void testRunsSqlOnTheConfiguredDataSource() {
        // The table is dropped first, so a rerun on the same database starts from a new, empty
        // table.
        executeSqlArray(new String[] {"DROP TABLE DBTEST IF EXISTS", "CREATE TABLE DBTEST (ID INT)"});
        executeSql("INSERT INTO DBTEST VALUES (1)");
        assertEquals(1, new JdbcTemplate(getDs()).queryForInt("SELECT COUNT(*) FROM DBTEST"));
        emptyTable("DBTEST");
        assertEquals(0, new JdbcTemplate(getDs()).queryForInt("SELECT COUNT(*) FROM DBTEST"));
    }
}
