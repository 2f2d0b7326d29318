/*
 * Holds one error's code, description, cause and action, plus an optional link to a nested
 * ErrorMessage, forming a singly linked chain. toString and toHtmlString render this message, then
 * walk the chain and number each nested entry from 1. The two differ only in using newlines or
 * <br> as separators. getErrorMsg and getHtmlErrorMsg just delegate to them.
 */
package net.privatra.commons.exception.handle;

import java.text.MessageFormat;

/**
 * <b>for RunException.</b>
 * 有效避免常见异常信息，采用统一标识进行错误描述。
 * 可以很容易用于客户端脚本、或者属性文件。<br/>
 * 包含错误编号、错误描述、错误原因和解决办法
 * 
 * 
 */
public class ErrorMessage {
    private String errorCode = null;

    private String errorDesc = null;

    private String errorCause = null;

    private String errorAction = null;

    /**
     * Next message in the chain, null at the end. setNextMessage overwrites it rather than
     * appending, so a deeper chain must be built by linking from the current last message.
     */
    private ErrorMessage nextMsg = null;

    /**
     * 设置错误标识符号
     * 
     * @param errorCode
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 设置错误内容。
     * 
     * @param errDesc
     */
    public void setErrorDesc(String errDesc) {
        this.errorDesc = errDesc;
    }

    /**
     * 设置错误原因。
     * 
     * @param errorCause
     */
    public void setErrorCause(String errorCause) {
        this.errorCause = errorCause;
    }

    /**
     * 设置错误动作
     * 
     * @param errorAction
     */
    public void setErrorAction(String errorAction) {
        this.errorAction = errorAction;
    }

    /**
     * 获取错误编号
     * 
     * @return errorCode String
     */
    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * @return String
     */
    public String getErrorMsg() {
        return toString();
    }

    /**
     * @return String
     */
    public String getHtmlErrorMsg() {
        return toHtmlString();
    }

    /**
     * @return String
     */
    public String getErrorDesc() {
        return this.errorDesc;
    }

    /**
     * @return String
     */
    public String getErrorCause() {
        return this.errorCause;
    }

    /**
     * @return String
     */
    public String getErrorAction() {
        return this.errorAction;
    }

    /**
     * 调用java.text.MessageFormat来格式化错误信息.
     * 
     * @param message
     *            java.lang.String
     * @param params
     *            java.lang.String[] .
     * @return String
     */
    public String format(String message, String[] params) {
        // Reads no fields of this message, so callers must store the result themselves, for
        // example through setErrorDesc.
        return MessageFormat.format(message, params);
    }

    /**
     * @return String .
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // StringBuffer appends a null field as the text "null", so unset fields never throw here.
        sb.append("异常错误信息：\n错误代码:");
        sb.append(getErrorCode());
        sb.append("\n错误信息:");
        sb.append(getErrorDesc());
        sb.append("\n错误原因：");
        sb.append(getErrorCause());
        sb.append("\n解决办法：");
        sb.append(getErrorAction());
        // i numbers the nested levels: the first getNextMessage result is level 1, its successor
        // level 2, and the loop stops at the first null link. With two chained messages, two extra
        // blocks labelled 1 and 2 follow this message's own block. The chain must end in null for
        // the loop to finish.
        int i = 1;
        ErrorMessage next = this;
        for (; (next=next.getNextMessage()) != null; i++) {
            sb.append("\n第[").append(i).append("]层嵌套的");
            sb.append("异常错误信息：\n错误代码:");
            sb.append(next.getErrorCode());
            sb.append("\n错误信息:");
            sb.append(next.getErrorDesc());
            sb.append("\n错误原因：");
            sb.append(next.getErrorCause());
            sb.append("\n解决办法：");
            sb.append(next.getErrorAction());
        }

        return sb.toString();
    }

    /**
     * 有些时候，错误信息会显示到网页上，为了区别输出需要用HTML标签。这里主要是针对
     * Web应用，需要转行。仅此而已。
     * 
     * @return String
     */
    public String toHtmlString() {
        StringBuffer sb = new StringBuffer();
        sb.append("异常错误信息：<br>错误代码:");
        sb.append(getErrorCode());
        sb.append("<br>错误信息:");
        sb.append(getErrorDesc());
        sb.append("<br>错误原因：");
        sb.append(getErrorCause());
        sb.append("<br>解决办法：");
        sb.append(getErrorAction());
        int i = 1;
        ErrorMessage next = this;
        // Same chain walk and numbering as toString; only the separator differs.
        for (; (next=next.getNextMessage()) != null; i++) {
            sb.append("<br>第[").append(i).append("]层嵌套的");
            sb.append("异常错误信息：<br>错误代码:");
            sb.append(next.getErrorCode());
            sb.append("<br>错误信息:");
            sb.append(next.getErrorDesc());
            sb.append("<br>错误原因：");
            sb.append(next.getErrorCause());
            sb.append("<br>解决办法：");
            sb.append(next.getErrorAction());
        }

        return sb.toString();
    }

    /**
     * 这里提供一种嵌套错误信息的封装<br/>
     * 这样可以把异常的处理走的很远
     * @return ErrorMessage
     */
    public ErrorMessage getNextMessage() {
        return this.nextMsg;
    }

    /**
     * @param errmsg ErrorMessage
     */
    public void setNextMessage(ErrorMessage errmsg) {
         this.nextMsg = errmsg;
    }

}
