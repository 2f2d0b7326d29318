/*
 * Logs BaseException objects at error level through a Commons Logging Log, with the exception
 * attached. Subclasses swap that Log in with setLogger, so each singleton handler writes under its
 * own category. The two-argument form prefers an ErrorMessage's assembled text over the
 * exception's own message.
 */
package net.privatra.commons.exception.handle;

import net.privatra.commons.exception.BaseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实现IExceptionHandler,作为一个常用异常处理基类<br/>
 * 默认使用setLogger方法，设置Commons Log<br/>
 * 如果客户没有额外设置异常处理信息，则可以把异常信息输出到日志文件中<br/>
 * 
 */
public abstract class AbstractExceptionHandler implements IExceptionHandler {
    /**
     * Logger used until setLogger replaces it.
     */
    private Log log=LogFactory.getLog(AbstractExceptionHandler.class);

    /**
     * 输出异常信息到日志文件中<br/>
     * 不对异常信息进行任何处理
     * 
     * @param e
     *            BaseException
     */
    public void handlerMessage(BaseException e) {
        if (e == null) {
            getLogger().error("传入的异常对象为空、请确认是否传入了真正的异常");
        } else {
            getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 输出异常信息到日志文件中<br/>
     * 如果传入了ErrorMessage，则输出其装配好的错误信息。
     * 
     * @param errmsg
     *            ErrorMessage
     * @param e
     *            BaseException
     */
    public void handlerMessage(ErrorMessage errmsg, BaseException e) {
        if (e == null) {
            getLogger().error("传入的异常对象为空、请确认是否传入了真正的异常");
        } else if (errmsg == null) {
            // With no ErrorMessage, the handler falls back to the exception's message.
            getLogger().error(e.getMessage(), e);
        } else {
            // getErrorMsg includes every chained nested message, so the whole chain lands in one
            // log entry.
            getLogger().error(errmsg.getErrorMsg(), e);
        }
    }

    /**
     * @param logger Log
     */
    public void setLogger(Log logger) {
        this.log=logger;
    }

    /**
     * @return Log
     */
    public Log getLogger() {
        return this.log;
    }

}
