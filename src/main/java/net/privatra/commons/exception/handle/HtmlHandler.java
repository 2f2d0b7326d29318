/*
 * Singleton handler for web-page-related exceptions. It logs through the inherited handlerMessage
 * methods under this class's own log category, set in the private constructor.
 */
package net.privatra.commons.exception.handle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 与WEB页面相关的异常处理器<br/>
 * 用单态来表达<br/>
 * 
 */
public class HtmlHandler extends AbstractExceptionHandler {
    private static Log log = LogFactory.getLog(HtmlHandler.class);

    /**
     * Declared after log, so the constructor sees a non-null logger.
     */
    private static HtmlHandler handler = new HtmlHandler();

    private HtmlHandler() {
        setLogger(log);
    }

    /**
     * @return HtmlHandler
     */
    public static HtmlHandler getInstance() {
        return handler;
    }
}
