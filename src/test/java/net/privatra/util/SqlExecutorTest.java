/*
 * Runs SqlExecutor against an HSQLDB memory database: a single statement, an array of statements,
 * a GBK script file, emptying a table, and rolling back a whole array when one statement fails. It
 * also checks SqlParser, which splits text into statements either by row or by semicolon and drops
 * comment lines along the way. A fresh table T is built before each test.
 */
package net.privatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import net.privatra.commons.exception.BaseRuntimeException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class SqlExecutorTest {

    private DriverManagerDataSource ds;
    private JdbcTemplate jdbc;

    @Before
    public void createTable() {
        // A memory database of one name persists across tests in the same JVM, so T is dropped
        // before it is created again.
        ds = new DriverManagerDataSource("jdbc:hsqldb:mem:sqlexecutor", "SA", "");
        jdbc = new JdbcTemplate(ds);
        jdbc.execute("DROP TABLE T IF EXISTS");
        SqlExecutor.executeSql(ds, "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20))");
    }

    private int count() {
        return jdbc.queryForObject("SELECT COUNT(*) FROM T", Integer.class).intValue();
    }

    @Test
    public void runsStatementsAndAScriptFile() throws Exception {
        SqlExecutor.executeSqlArray(ds, new String[] {
            "INSERT INTO T VALUES (1, 'a')", "INSERT INTO T VALUES (2, 'b')"});
        assertEquals(2, count());

        File script = File.createTempFile("script", ".sql");
        script.deleteOnExit();
        FileOutputStream out = new FileOutputStream(script);
        // The script mixes a -- comment, a statement spread over two lines and a REM line. A count
        // of 4 afterwards shows both inserts ran and the comments were skipped.
        out.write(("-- two inserts, one over two lines\n"
            + "INSERT INTO T VALUES (3, 'c');\n"
            + "INSERT INTO T\n  VALUES (4, 'd');\n"
            + "REM a comment\n").getBytes("GBK"));
        out.close();
        SqlExecutor.executeSqlFile(ds, script.getPath());
        assertEquals(4, count());
        assertEquals("d", jdbc.queryForObject("SELECT NAME FROM T WHERE ID = 4", String.class));

        // emptyTable removes the rows but keeps the table, as the count query still runs.
        SqlExecutor.emptyTable(ds, "T");
        assertEquals(0, count());
    }

    @Test
    public void rollsBackEveryStatementWhenOneFails() {
        try {
            // The second insert breaks the primary key. The thrown BaseRuntimeException and a
            // count of 0 show that the first insert was undone too.
            SqlExecutor.executeSqlArray(ds, new String[] {
                "INSERT INTO T VALUES (1, 'a')", "INSERT INTO T VALUES (1, 'duplicate')"});
            fail("the duplicate key must fail");
        } catch (BaseRuntimeException expected) {
        }
        assertEquals(0, count());
    }

    @Test
    public void parserSplitsByRowWhenAsked() throws Exception {
        SqlParser parser = new SqlParser();
        // By row, every non-empty line is one statement. The blank line and the // line are
        // dropped, and "select 2;" keeps its semicolon.
        parser.setDelimiterType(SqlParser.DELIMITER_ROW);
        parser.load(new java.io.ByteArrayInputStream("select 1\n\n// note\nselect 2;\n".getBytes("GBK")));
        assertEquals(2, parser.getSql().length);
        assertEquals("select 2;", parser.getSql()[1]);

        // a line that starts with a word such as remark is no REM comment, and the last
        // statement needs no semicolon
        parser = new SqlParser();
        parser.load(new java.io.ByteArrayInputStream("select id,\nremark from t;\nREM note\nselect 2".getBytes("GBK")));
        assertEquals(java.util.Arrays.asList(new String[] {"select id, remark from t", "select 2"}),
            java.util.Arrays.asList(parser.getSql()));
    }
}
