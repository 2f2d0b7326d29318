/*
 * Checks the monitoring layer against the commands test context. A command executed between
 * MonitorMirror.start and MonitorMirror.end writes a CMDLOG row, unless its category is switched
 * off in monitor.properties. The monitor reads that file again when its modification time changes.
 * The data source hands out MonitorConnection objects, which ConnetionMap lists while they are
 * open. Log rows and reloads appear some time after the call that causes them, so the tests poll
 * against a deadline.
 */
package net.privatra.waf.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.jdbc.datasource.DataSourceUtils;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.jdbc.support.ConnetionMap;
import net.privatra.waf.jdbc.support.MonitorConnection;
import net.privatra.waf.monitor.support.MonitorMirror;
import net.privatra.waf.mvc.CommandContext;
import net.privatra.waf.mvc.Dispatch;
import net.privatra.waf.mvc.ICommand;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Commands run with isMonitor on, as ServletDispatcher.service runs them behind its licence check,
 * and the connections that the JDBC layer hands out with jdbc.connection.ifMonitor on.
 */
public class MonitorTest {

    private static ClassPathXmlApplicationContext context;
    private static JdbcTemplate jdbc;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("net/privatra/waf/mvc/commands-test.xml");
        jdbc = new JdbcTemplate((DataSource) context.getBean("dataSource"));
    }

    @AfterClass
    public static void stop() {
        // Both are cleared so that the next test class starts from a fresh context.
        ComponentFactory.destroy();
        context.close();
    }

    private static void runMonitored(String name, long start, long end) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/" + name + ".cmd");
        request.addParameter("method", "help");
        // prepare binds the mock request, whose method parameter is "help", to the command context
        // before the command is looked up. The fixed start and end times let the test assert
        // STARTTIME and ENDTIME exactly. The finally block ends monitoring and clears the context
        // even if execute throws.
        Dispatch.prepare(request, new MockHttpServletResponse(), new MockServletContext());
        ICommand command = Dispatch.command(name);
        MonitorMirror.start(start);
        try {
            command.execute();
        } finally {
            MonitorMirror.end(end);
            CommandContext.getContext().clear();
        }
    }

    /**
     * Queries every 50 ms for up to 5 s until at least the expected number of rows exists. With an
     * expected count of 0 it returns the first read at once.
     */
    private static List rows(String beanId, int expected) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        List rows = jdbc.queryForList("SELECT * FROM CMDLOG WHERE BEANID = ?", beanId);
        while (rows.size() < expected && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            rows = jdbc.queryForList("SELECT * FROM CMDLOG WHERE BEANID = ?", beanId);
        }
        return rows;
    }

    @Test
    public void aMonitoredCommandLeavesACommandLogRowUnlessItsCategoryIsOff() throws Exception {
        runMonitored("helpWindow", 1000L, 1250L);
        List rows = rows("helpWindow", 1);
        assertEquals(1, rows.size());
        Map row = (Map) rows.get(0);
        assertEquals("help", row.get("METHOD"));
        // The row records the 1000 and 1250 passed to runMonitored, read back as Long values.
        assertEquals(Long.valueOf(1000), row.get("STARTTIME"));
        assertEquals(Long.valueOf(1250), row.get("ENDTIME"));

        runMonitored("world", 1, 2);
        // rows returns at once when expecting 0, so the test first waits 1.5 s to give a log write
        // time to arrive before asserting that there is none.
        Thread.sleep(1500);
        assertEquals("CommandCoreTest$Step is switched off", 0, rows("world", 0).size());
    }

    @Test
    public void theMonitorReadsItsFileAgainWhenItChanges() throws Exception {
        // The resource is found through the context class loader and rewritten in place, so it
        // must be a plain file, not an entry inside a jar.
        File file = new File(Thread.currentThread().getContextClassLoader().getResource("monitor.properties").getPath());
        byte[] original = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(original);
        in.close();
        String help = "net.privatra.waf.mvc.HelpWindowCommand";
        assertTrue(MonitorManager.getCategory(help).isLogEnabled());
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(original);
            // Properties files are read as ISO-8859-1. The appended lines switch off logging and
            // additivity for the help command's category.
            out.write(("\nmonitor.category." + help + "=false\nmonitor.additivity." + help + "=false\n").getBytes("ISO-8859-1"));
            out.close();
            // The modification time is moved 5 s ahead so it differs from the old value even where
            // file times are coarse. The restore below moves it 10 s ahead, so it is newer still
            // and the original content is read again.
            file.setLastModified(System.currentTimeMillis() + 5000);
            long until = System.currentTimeMillis() + 5000;
            while (MonitorManager.getCategory(help).isLogEnabled() && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            assertFalse(MonitorManager.getCategory(help).isLogEnabled());
        } finally {
            FileOutputStream out = new FileOutputStream(file);
            out.write(original);
            out.close();
            file.setLastModified(System.currentTimeMillis() + 10000);
        }
    }

    @Test
    public void monitoredConnectionsAreListedWhileOpen() throws Exception {
        DataSource ds = (DataSource) context.getBean("dataSource");
        // DataSourceUtils hands out a MonitorConnection. ConnetionMap lists it under its count,
        // printed in square brackets, until it is closed.
        Connection first = DataSourceUtils.getConnection(ds);
        assertTrue(first instanceof MonitorConnection);
        int count = ((MonitorConnection) first).getCount();
        assertTrue(ConnetionMap.printOpened().contains("[" + count + "]"));
        first.close();
        assertFalse(ConnetionMap.printOpened().contains("[" + count + "]"));

        Connection second = DataSourceUtils.getConnection(ds);
        int secondCount = ((MonitorConnection) second).getCount();
        // kill closes the connection with that count and removes it from the map of open
        // connections.
        ConnetionMap.kill(secondCount);
        assertTrue(second.isClosed());
        assertFalse(ConnetionMap.getOpened().containsKey(Integer.valueOf(secondCount)));
    }

    @Test
    public void aTransactionKeepsItsMonitoredConnectionUntilItCommits() {
        DataSource ds = (DataSource) context.getBean("dataSource");
        final net.privatra.commons.jdbc.core.JdbcTemplate template = new net.privatra.commons.jdbc.core.JdbcTemplate(ds);
        jdbc.update("DROP TABLE TX_ROWS IF EXISTS");
        jdbc.update("CREATE TABLE TX_ROWS (ID INT)");
        // Comparing the ids of open connections before and after shows that the connection used by
        // the transaction is no longer listed once it commits.
        HashSet before = new HashSet(ConnetionMap.getOpened().keySet());
        new TransactionTemplate(new DataSourceTransactionManager(ds)).execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                template.update("INSERT INTO TX_ROWS VALUES (1)");
                template.update("INSERT INTO TX_ROWS VALUES (2)");
            }
        });
        // Two rows after the commit show that both inserts made through the commons JdbcTemplate
        // inside the callback were committed.
        assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM TX_ROWS"));
        assertEquals(before, new HashSet(ConnetionMap.getOpened().keySet()));
    }
}
