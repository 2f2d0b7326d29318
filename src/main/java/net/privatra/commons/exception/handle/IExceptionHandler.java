package net.privatra.commons.exception.handle;

import java.io.Serializable;

import net.privatra.commons.exception.BaseException;

/**
 *
 * 接口异常处理者消息 . 
 * 
 */
public interface IExceptionHandler extends Serializable {

    /**
     * 缺省的异常输出流
     * DBHandler.getInstance().handlerMessage(exe);
     * 
     * 
     * @param e net.privatra.commons.exception.BaseException
     */
    void handlerMessage(BaseException e);

    /**
     * 缺省的错误消息错误流输出
     * ErrorMessage emsg = BaseErrorManager.getInstance().createErrorMessage("00002");
     * DBHandler.getInstance().handlerMessage(emsg,exe);
     * 
     * @param msg ErrorMessage
     * @param e net.privatra.commons.exception.BaseException
     */
    void handlerMessage(ErrorMessage msg, BaseException e);

}
