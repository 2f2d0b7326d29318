/*
 * Runs an ordered chain of interceptors and dispatches the request to a URL looked up by forward
 * name. intercepter stops at the first interceptor that returns a path and trims its prefix.
 * forward runs that chain, resolves the name through mappings, and then forwards or includes
 * through the servlet RequestDispatcher. mappings must be set before forward is called, which
 * afterPropertiesSet checks.
 */
package net.privatra.waf.interceptor;

import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.waf.mvc.IForward;
import net.privatra.waf.mvc.ServletCommandContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InterceptorForward  implements IInterceptor,IForward
{
    private static Log log = LogFactory.getLog(InterceptorForward.class);

    private static final String DOT = ".";

      @SuppressWarnings("unchecked")
    private Properties mappings;

    private IInterceptor[] intercepts;

    /**
     * Returns the first non-null path with everything up to and including its first dot removed.
     * For example, "user.list" gives "list", while ".list" (dot at index 0) and "list" (no dot)
     * come back unchanged. Returns null when intercepts is null or every interceptor returns null.
     */
    public String intercepter()
    {
        if (intercepts != null)
        {
            for (int i = 0; i < intercepts.length; i++)
            {
                String path = intercepts[i].intercepter();
                if (path != null)
                {
                    int j = path.indexOf(DOT);
                    if (j > 0)
                    {
                        return path.substring(j + 1);
                    }
                    else
                    {
                        return path;
                    }
                }
            }
        }
        else
        {
            return null;
        }
        return null;
    }

    public void forward(String forward)
    {
        // The chain runs before the lookup, so interceptors can set request attributes such as
        // lazy collections before the target page renders.
        intercepter();
        String forwardUrl = getMappings().getProperty(forward);
        HttpServletRequest request = ServletCommandContext.getRequest();
        HttpServletResponse response = ServletCommandContext.getResponse();
        if (forwardUrl == null)
        {
            // An unmapped forward name fails here rather than dispatching to a null URL.
            throw new RuntimeException("forward:" + forward + "没有对应的url配置!");
        }
        if (log.isDebugEnabled())
        {
            log.debug("forwardUrl=" + forwardUrl);
        }
        RequestDispatcher requestDispatcher = request.getRequestDispatcher(forwardUrl);
        try
        {
            // No dispatcher for the URL means a 404 is sent, with the forward name and URL in the
            // message.
            if (requestDispatcher == null)
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, forward
                        + ":指定的url '" + forwardUrl + "' 找不到 ");
            }
            else if (!response.isCommitted()
                    && request.getAttribute("javax.servlet.include.servlet_path") == null)
            {
                requestDispatcher.forward(request, response);
            }

            else
            {
                requestDispatcher.include(request, response);
            }
        }
        catch (Exception ex)
        {
            // Servlet and IO failures are wrapped as an unchecked BaseRuntimeException that keeps
            // the cause.
            throw new BaseRuntimeException("导向出现错误!" + ex, ex);
        }
    }

    /**
     * Fails when mappings was never set, so a missing configuration shows up before any forward is
     * attempted.
     */
    public void afterPropertiesSet() throws Exception
    {
        if (mappings == null)
        {
            throw new RuntimeException("没有正确配置forward");
        }
    }

    @SuppressWarnings("unchecked")
    public Properties getMappings()
    {
        return mappings;
    }

    @SuppressWarnings("unchecked")
    public void setMappings(Properties mappings)
    {
        this.mappings = mappings;
    }

    public IInterceptor[] getIntercepts()
    {
        return intercepts;
    }

    public void setIntercepts(IInterceptor[] intercepts)
    {
        this.intercepts = intercepts;
    }

}
