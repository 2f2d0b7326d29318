/*
 * Checks the error-message catalogue and its handlers. BaseErrorManager formats codes with
 * arguments, and SqlExceptionHandler explains a real HSQLDB failure along with the exception
 * chained to it. ExceptionConfigurator rejects a file that does not exist. The DB, file and HTML
 * handlers each write to a logger named after their class.
 */
package net.privatra.commons.exception.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.privatra.commons.exception.BaseException;
import net.privatra.commons.exception.BaseRuntimeException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class MessageCatalogueTest {

    @Test
    public void baseErrorManagerFormatsTheShippedMessages() {
        // The argument fills the description of code 002; the cause text takes none.
        ErrorMessage msg = BaseErrorManager.getInstance().createErrorMessage("002", new String[] {"a.txt"});
        assertEquals("002", msg.getErrorCode());
        assertEquals("找不到文件 a.txt", msg.getErrorDesc());
        assertEquals("文件不存在或没有读取权限", msg.getErrorCause());
        // An unknown code falls back to a default description instead of failing.
        assertEquals("无信息", BaseErrorManager.getInstance().createErrorMessage("999").getErrorDesc());
    }

    @Test
    public void sqlExceptionHandlerExplainsAnHsqldbErrorAndItsChain() throws Exception {
        // An in-memory database with no tables, so the query below fails with the driver's own
        // exception.
        Connection con = new DriverManagerDataSource("jdbc:hsqldb:mem:catalogue", "SA", "").getConnection();
        SQLException raised = null;
        try {
            con.createStatement().execute("SELECT * FROM NO_SUCH_TABLE");
        } catch (SQLException e) {
            raised = e;
        } finally {
            con.close();
        }
        // The chained exception lets the test check that the handler also explains the next
        // exception, looked up by its SQL state.
        raised.setNextException(new SQLException("second", "23505", -104));
        ErrorMessage msg = SqlExceptionHandler.getInstance().handleSqlException(raised);
        assertEquals("-5501", msg.getErrorCode());
        // The description joins the catalogue text to the SQL state of the exception.
        assertEquals("对象不存在:42501", msg.getErrorDesc());
        assertEquals("违反唯一约束:23505", msg.getNextMessage().getErrorDesc());
        assertTrue(msg.getErrorMsg().contains("请检查SQL中的表名和列名"));
    }

    @Test
    public void configuratorRefusesAMissingFile() {
        try {
            ExceptionConfigurator.configure("no-such.properties");
            fail("the file does not exist");
        } catch (BaseRuntimeException expected) {
        }
    }

    @Test
    public void handlersLogToTheirOwnCategories() {
        final List seen = new ArrayList();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                seen.add(event.getLoggerName() + ":" + event.getMessage());
            }
            public boolean requiresLayout() {
                return false;
            }
            public void close() {
            }
        };
        // Captures each event on the root logger as logger name and message, and is removed in
        // finally so later tests do not collect into it.
        Logger.getRootLogger().addAppender(appender);
        try {
            ErrorMessage msg = BaseErrorManager.getInstance().createErrorMessage("001", new String[] {"boom"});
            DBHandler.getInstance().handlerMessage(msg, new BaseException("db"));
            FileHandler.getInstance().handlerMessage(new BaseException("file"));
            HtmlHandler.getInstance().handlerMessage(null);
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        // One event per handler in call order, including the null message given to HtmlHandler.
        assertEquals(3, seen.size());
        assertTrue(String.valueOf(seen.get(0)), ((String) seen.get(0)).startsWith(DBHandler.class.getName() + ":"));
        assertTrue(((String) seen.get(0)).contains("系统错误: boom"));
        assertEquals(FileHandler.class.getName() + ":file", seen.get(1));
        assertTrue(((String) seen.get(2)).startsWith(HtmlHandler.class.getName()));
    }
}
