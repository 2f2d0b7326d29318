package net.privatra.commons.exception.handle;

import java.io.Serializable;

/**
 *
 * 定义如何创建ErrorMessage对象。<br/>
 * 
 */
public interface IErrorManager extends Serializable {

    /**
     * 建议这样用来创建：<br/>
     * ErrorMessage emsg = BaseErrorManager.getInstance().createErrorMessage("002");<br/>
     * 002为一个异常错误标识
     * 
     * @param errorCode 传入
     *            String
     * @return ErrorMessage
     */
    public ErrorMessage createErrorMessage(String errorCode);

    /**
     * 建议这样用来创建：<br/>
     * String [] params = new String[]{"请输入姓名","请输入年龄"};<br/>
     * ErrorMessage emsg = BaseErrorManager.getInstance().createErrorMessage("002",params);<br/>
     * 002为一个异常错误标识
     * 
     * @param errorCode
     *            String
     * @param params
     *            传入String[]
     * @return ErrorMessage
     */
    public ErrorMessage createErrorMessage(String errorCode, String[] params);
}
