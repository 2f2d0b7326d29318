/*
 * Runs an XML HTTP request as a command: doExecute takes the request and response from
 * ServletCommandContext, sets the content type using encoding (GBK unless changed), and fills the
 * bean, when one is set, through MappingXmlTool.populate with the map from abstractMap. Population
 * failures are recorded in the exception handler under a code rather than thrown. The subclass's
 * execute then runs, and its string is written out only if no exceptions were recorded; the
 * forward name is always "xmlhttp.success".
 */
package net.privatra.waf.mvc.support;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.util.IErrorHandler;
import net.privatra.util.IMessageHandler;
import net.privatra.waf.mvc.CommandSupport;
import net.privatra.waf.mvc.ServletCommandContext;
import net.privatra.web.taglib.util.MappingXmlTool;

/**
 * <p>
 * Description:
 *XML Http 命令基类。可自动将内容与XML对象进行HashMap转换。
 * 也可自己实现abstractMap方法完成对应关系。使用者实现抽象Execute方法，实现具体逻辑
 * 处理部分。
 * </p>
 *
 */
public abstract class XmlHttpCommand extends CommandSupport {

    private Object bean;
    private String encoding = "GBK";

    /**
     * Returns null here; a subclass can override it to hand populate its own Map along with the
     * request.
     */
    public Map abstractMap(HttpServletRequest req) {
        return null;
    }

    protected String doExecute() throws Exception {

        HttpServletRequest req = ServletCommandContext.getRequest();
        HttpServletResponse rep = ServletCommandContext.getResponse();

        //设置编码
        rep.setContentType("text/html; charset=" + encoding);

        //将请求的参数，设置到bean中
        try {
            if (getBean() != null) {
                MappingXmlTool.populate(bean, abstractMap(req), req);
            }
        } catch (IOException e) {
            getExceptHandler().addException("read.inputstream", e);
        } catch (NullPointerException e) {
            // Java requires this clause before the Exception clause, which would otherwise catch
            // it too.
            getExceptHandler().addException("load.xml", e);
        } catch (Exception e) {
            getExceptHandler().addException("bean.populate", e);
        }

        if (log.isDebugEnabled()) {
            log.debug("获得的信息为" + bean);
        }
        //运行业务逻辑
        String str = execute(req, rep, getErrorHandler(), getMessageHandler(),
                             bean);

        //如果没有异常，输出执行结果
        if (!getExceptHandler().hasExceptions()) {
            // Skipped when any exception was recorded, including one recorded during population.
            rep.getWriter().write(str);
        }

        //指定转发处理
        return "xmlhttp.success";
    }

    protected abstract String execute(HttpServletRequest req,
                                      HttpServletResponse rep,
                                      IErrorHandler errorHandler,
                                      IMessageHandler messageHandler,
                                      Object bean) throws Exception;

    public Object getBean() {
        return bean;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setBean(Object object) {
        bean = object;
    }

    public void setEncoding(String string) {
        encoding = string;
    }
}
