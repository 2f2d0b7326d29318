/*
 * Dispatches GET and POST alike to a command bean named by the request's path info: the leading
 * slash is dropped and the rest is looked up in ComponentFactory. A bean implementing
 * App2ServletCommand handles the request and response itself. A missing or blank path, a bean of
 * another type, and any exception are only logged, and this method writes no error response. Once
 * a lookup has been attempted, the CommandContext is replaced with a new empty one.
 */
package net.privatra.waf.ext.app2servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.waf.ComponentFactory;
import net.privatra.waf.mvc.CommandContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 使适配器模式的servlet程序包
 * 在配置文件中配置url对应的App2ServletCommand实现类
 */
public class App2Servlet extends HttpServlet
{
    private static final Log logger = LogFactory.getLog(App2Servlet.class);

    /**
     * 处理get请求
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
        performTask(request, response);
    }

    /**
     * 处理post请求
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
        performTask(request, response);
    }

    /**
     * 业务具体处理程序
     */
    public void performTask(HttpServletRequest request, HttpServletResponse response) {
        //url like '/a/b/c' or '/a'
        String url = request.getPathInfo();
        logger.info("App2Servlet start processRequest() url="+url);
        if(url==null)
        {
            logger.error("url == null return");
            return;
        }
        // Only one leading slash is removed, so "/a/b/c" looks up the bean named "a/b/c".
        if(url.startsWith("/"))
        {
            url= url.substring(1);
        }
        // trim is used only for this check; a path of nothing but spaces ends here.
        if(url.trim().equals(""))
        {
            logger.error("url == "+" return");
            return;
        }
        try
        {
            //将url作为bean注册的名字，获得相应的App2ServletCommand实例
            Object bean = ComponentFactory.getBean(url);
            // A null bean also fails instanceof and is logged as not being a command.
            if(bean instanceof App2ServletCommand)
            {
                App2ServletCommand command = (App2ServletCommand)bean;
                try
                {
                    command.execute(request, response);
                }
                catch (Exception e)
                {
                    // Command failures are caught here, so the outer catch sees errors from the
                    // lookup.
                    logger.error("执行command出错", e);
                }
            }
            else
            {
                logger.error("映射的对象不是一个App2ServletCommand实例["+url+"]");
            }
        }
        catch(Exception e)
        {
            logger.error("App2Servlet processRequest() error", e);
        }
        finally
        {
            //重新设置一个空的context
           CommandContext ctxt = new CommandContext();
           CommandContext.setContext(ctxt);
        }
        logger.info("App2Servlet end processRequest()");
    }
}
