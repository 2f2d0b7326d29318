/*
 * Base interceptor that takes the request and response from CommandContext and passes them to a
 * subclass hook. The no-argument entry point is final, so subclasses implement only the
 * two-argument form and never fetch the context themselves.
 */
package net.privatra.waf.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.waf.mvc.CommandContext;

public abstract class AbstractInterceptor implements IInterceptor
{

    public final String intercepter()
    {
        HttpServletRequest request = CommandContext.getContext().getRequest();
        HttpServletResponse response = CommandContext.getContext().getResponse();
        String ob = intercepter(request, response);
        return ob;
    }

    /**
     * Subclasses return whatever the chain should see: null or a path string, as
     * InterceptorForward reads it.
     */
    public abstract String intercepter(HttpServletRequest request, HttpServletResponse response);

}
