/*
 * Answers a failed command by writing the current request's exceptions, HTML-escaped, into the
 * body of a 404 response.
 */
package net.privatra.waf.mvc;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class ExceptionForword implements IForward {

	@Override
	public void forward(String forword) {
		try
		{
		    HttpServletResponse aResponse = net.privatra.waf.mvc.ServletCommandContext
			.getResponse();
	
		    // The status alone: output written after sendError would never reach the client
		    aResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
		    // String.valueOf turns the exception map into its toString text, and escaping keeps
		    // any markup inside exception messages from being rendered as HTML.
		    aResponse.getOutputStream().println("Could not execute Command []:<pre>"+StringEscapeUtils.escapeHtml(String.valueOf(net.privatra.waf.mvc.CommandContext.getContext().getExceptionHandler().getExceptions()))+"</pre>");
	
		}catch(IOException e1){
		    // forward declares no checked exception, so a failure while writing is rethrown as an
		    // unchecked exception.
		    throw new RuntimeException("异常输出错误");
		    }
	
		
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		

	}

}
