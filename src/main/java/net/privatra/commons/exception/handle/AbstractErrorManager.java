/*
 * Builds ErrorMessage objects from an ExceptionInfo table keyed by error code, which subclasses
 * replace through setInfo before handing out their single instance. Each createErrorMessage reads
 * the action, cause and description for the code through getInfo. The overload with params also
 * runs the description through MessageFormat.
 */
package net.privatra.commons.exception.handle;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * 实现基本的构建错误异常信息的抽象类
 * 子类采用Singleton模式构造对象
 * 
 */
public abstract class AbstractErrorManager implements IErrorManager {

    /**
     * Starts with an empty map, so until a subclass calls setInfo every field of a created message
     * falls back to ExceptionInfo's default text.
     */
    protected ExceptionInfo info = new ExceptionInfo(new HashMap());

    protected AbstractErrorManager(){
        
    }

    /** 
     * create error message without params.
     */
    public ErrorMessage createErrorMessage(String errorCode) {
        ErrorMessage emsg = new ErrorMessage();
        emsg.setErrorAction(getInfo().getErrAction(errorCode));
        emsg.setErrorCause(getInfo().getErrCause(errorCode));
        emsg.setErrorCode(errorCode);
        emsg.setErrorDesc(getInfo().getErrDesc(errorCode));
        return emsg;
    }

    /**
     * @return ExceptionInfo
     */
    protected ExceptionInfo getInfo() {
        return info;
    }

    /**
     * @param info ExceptionInfo
     */
    protected void setInfo(ExceptionInfo info) {
        this.info = info;
    }

    /**
     * create error message with params.
     */
    public ErrorMessage createErrorMessage(String errorCode, String[] params) {
        ErrorMessage emsg = new ErrorMessage();
        emsg.setErrorAction(getInfo().getErrAction(errorCode));
        emsg.setErrorCause(getInfo().getErrCause(errorCode));
        emsg.setErrorCode(errorCode);
        // Only the description is formatted; cause and action stay as stored. For example, a
        // description "{0} missing" with params {"name"} becomes "name missing".
        emsg.setErrorDesc(format(getInfo().getErrDesc(errorCode), params));
        return emsg;
    }

    /**
     * format error message with params array.
     */
    public String format(String message, String[] params) {
        return MessageFormat.format(message, params);
    }
}
