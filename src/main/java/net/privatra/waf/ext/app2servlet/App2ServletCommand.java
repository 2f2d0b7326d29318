package net.privatra.waf.ext.app2servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Found by the bean name taken from App2Servlet's path info. Anything thrown is logged there.
 */
public interface App2ServletCommand
{
    /**
     * 业务逻辑处理
     * @param request
     * @param response
     * @throws Exception
     */
    public  void execute(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
