/*
 * Servlet filter that brackets each request with V3SQLLog: start runs before the chain, and finish
 * runs in a finally block afterwards, so SQL logged on this thread is written even if the chain
 * throws. Errors from start or finish are printed and never stop the request.
 */
package net.privatra.commons.jdbc.core;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class V3SQLLogFilter implements Filter {

	public void destroy() {
	}

	public void init(FilterConfig filterconfig) throws ServletException {
	}

	/**
	 * request进入时记录参数，request退出时，log所有的sql操作数据
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		//request开始时保存参数**********************************************
		try {
			// The casts expect HTTP requests; a failed cast is caught here, and the chain still
			// runs.
			V3SQLLog.start((HttpServletRequest) request, (HttpServletResponse) response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//request结束时记录数据信息**********************************************
		try {
			chain.doFilter(request, response);
		} finally {
			try {
				V3SQLLog.finish((HttpServletRequest) request, (HttpServletResponse) response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
