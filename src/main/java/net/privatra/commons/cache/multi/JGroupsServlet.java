/*
 * Servlet used only for its lifecycle: every request gets a 404 that names the servlet, and
 * destroy shuts down the shared JGroupsBusManager when the container unloads it.
 */
package net.privatra.commons.cache.multi;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

public class JGroupsServlet extends HttpServlet {

	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		((HttpServletResponse)response).sendError(
				HttpServletResponse.SC_NOT_FOUND, "该Servlet不处理HTTP请求["
						+ this.getServletName() + "]");
	}

	public void destroy() {
		JGroupsBusManager.getInstance().destroy();
	}
}
