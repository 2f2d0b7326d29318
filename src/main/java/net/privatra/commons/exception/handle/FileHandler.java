/*
 * Singleton handler for file-system-related exceptions: the private constructor points the
 * inherited logger at this class's own log, and getInstance returns the one instance built at
 * class load.
 */
package net.privatra.commons.exception.handle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 保证这个异常处理器是单态的。输出与文件系统相关的异常信息<br/>
 * 
 */
public class FileHandler extends AbstractExceptionHandler {
    private static Log log = LogFactory.getLog(FileHandler.class);

    /**
     * Declared after log, so the constructor sees a non-null logger.
     */
    private static FileHandler handler = new FileHandler();

    private FileHandler() {
        setLogger(log);
    }

    /**
     * @return FileHandler
     */
    public static FileHandler getInstance() {
        return handler;
    }
}
