/*
 * Maps a logical forward name to a URL through the mappings Properties and dispatches the current
 * request there, using the request and response held in ServletCommandContext. ServletDispatcher
 * uses the "global" instance to send exceptions to their error pages.
 */
package net.privatra.waf.mvc;

import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.web.upload.MultipartRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServletDispatcherForward implements IForward {
    private static final Log log = LogFactory.getLog(ServletDispatcherForward.class);
    private Properties mappings;

    public ServletDispatcherForward() {
    }

    /**
     * An unmapped name throws a RuntimeException; a multipart request is unwrapped first so the
     * target receives the container's own request.
     */
    public void forward(String forword) throws Exception {
        String forwordUrl = getMappings().getProperty(forword);

        HttpServletRequest request = ServletCommandContext.getRequest();

        if (request instanceof net.privatra.web.upload.MultipartRequestWrapper) {
            request = ((MultipartRequestWrapper) request).getRequest();
        }

        HttpServletResponse response = ServletCommandContext.getResponse();

        if (forwordUrl == null) {
            throw new RuntimeException("forword:" + forword + "没有对应的url配置!");
        }

        if (log.isDebugEnabled())
            log.debug("forwordUrl=" + forwordUrl);

        RequestDispatcher dispatcher = request.getRequestDispatcher(forwordUrl);

        // A null dispatcher means the container could not resolve the path, and the client then
        // gets a 404 naming the forward and its URL.
        if (dispatcher == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, forword + ":指定的url '" + forwordUrl + "' 找不到 ");
        } else {
            // A forward is not allowed once the response is committed, and this request may itself
            // be running inside an include, so in both cases the target is included instead.
            if (response.isCommitted() || request.getAttribute("javax.servlet.include.servlet_path") != null) {
                if (log.isDebugEnabled()) {
                    log.debug("begin dispatcher.include(request, response)");
                }
                dispatcher.include(request, response);
                if (log.isDebugEnabled()) {
                    log.debug("end dispatcher.include(request, response)");
                }

            } else {
                if (log.isDebugEnabled()) {
                    log.debug("begin dispatcher.forward(request, response)");
                }
                dispatcher.forward(request, response);
                if (log.isDebugEnabled()) {
                    log.debug("end dispatcher.forward(request, response)");
                }
            }
        }
    }

    /**
     * Fails at setup when mappings were never configured, rather than on the first forward.
     */
    public void afterPropertiesSet() throws Exception {
        if (mappings == null)
            throw new RuntimeException("没有正确配置forword");
    }

    public Properties getMappings() {
        return mappings;
    }

    public void setMappings(Properties properties) {
        mappings = properties;
    }
}
