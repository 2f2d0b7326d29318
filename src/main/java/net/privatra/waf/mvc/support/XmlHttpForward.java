/*
 * Writes recorded errors back to an XML HTTP caller. forward ignores its forward name and takes
 * the exception handler from CommandContext. Only when that handler holds exceptions does it write
 * one <errors> document to the response; otherwise it writes nothing. toXml turns each entry into
 * an <error> element whose code is the map key and whose desc is the exception's message, both
 * escaped by escapeXml. A write failure is logged and rethrown as a RuntimeException.
 */
package net.privatra.waf.mvc.support;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.privatra.util.IExceptionHandler;
import net.privatra.waf.mvc.CommandContext;
import net.privatra.waf.mvc.IForward;
import net.privatra.waf.mvc.ServletCommandContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description:XMLHTTP 转发,完成参数处理后直接将处理结果返回到界面
 * </p>
 *
 */
public class XmlHttpForward implements IForward {

    /** logger */
    private Log log = LogFactory.getLog(XmlHttpForward.class);

    /**
     * 转向
     * @param forward String
     */
    public void forward(String forward) {
        IExceptionHandler exceptionHandler = CommandContext.
                getContext().getExceptionHandler();

        HttpServletResponse rep = ServletCommandContext.getResponse();

        if ((exceptionHandler != null) && (exceptionHandler.hasExceptions())) {
            try {
                rep.getWriter().write(toXml(exceptionHandler));
            } catch (IOException e) {
                log.error("XmlHttpForward中向页面输出出现错误");
                throw new RuntimeException("XmlHttpForward中向页面输出出现错误");
            }
        }
    }

    /**
     * 生成XML数据
     * @param exceptionHandler IExceptionHandler
     * @return String
     */
    private String toXml(IExceptionHandler exceptionHandler) {

        StringBuffer sb = new StringBuffer();
        sb.append("<errors>");

        if (exceptionHandler != null) {
            Map exceptions = exceptionHandler.getExceptions();
            String key;
            Iterator iterator = exceptions.keySet().iterator();
            while (iterator.hasNext()) {
                // Values are looked up by this string form of the key, and each value is cast to
                // Exception below.
                key = String.valueOf( iterator.next());
                sb.append("<error code=\"");
                sb.append(escapeXml(key));
                sb.append("\" desc=\"");
                sb.append(escapeXml(((Exception) exceptions.get(key)).getMessage()));
                sb.append("\"/>");
            }
        }

        sb.append("</errors>");

        return sb.toString();

    }

    /**
     * 转义XML属性值中的特殊字符
     * @param s String
     * @return String
     */
    private String escapeXml(String s) {
        // A null message (getMessage can return null) yields null, which StringBuffer.append
        // writes as the text null.
        if (s == null) {
            return null;
        }
        // & is replaced first so that the & in entities added by later replacements is not escaped
        // again; for example a"b<c becomes a&quot;b&lt;c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void afterPropertiesSet() throws Exception {
    }

}
