/*
 * Singleton handler for database-related exceptions: the private constructor points the inherited
 * logger at this class's own log, and getInstance returns the one instance built at class load.
 */
package net.privatra.commons.exception.handle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 保证这个异常处理器是单态的。输出与数据库相关的异常信息<br/>
 * 
 */
public class DBHandler extends AbstractExceptionHandler {
    private static Log log = LogFactory.getLog(DBHandler.class);

    /**
     * Declared after log, so the constructor sees a non-null logger.
     */
    private static DBHandler handler = new DBHandler();

    private DBHandler() {
        setLogger(log);
    }

    /**
     * @return DBHandler
     */
    public static DBHandler getInstance() {
        return handler;
    }
}
