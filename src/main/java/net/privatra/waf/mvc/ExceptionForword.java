package net.privatra.waf.mvc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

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
		    aResponse.setStatus(aResponse.SC_NOT_FOUND);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
		    PrintStream ps = new PrintStream(baos);
		    
		    aResponse.getOutputStream().println("Could not execute Command []:<pre>"+StringEscapeUtils.escapeHtml(String.valueOf(net.privatra.waf.mvc.CommandContext.getContext().getExceptionHandler().getExceptions()))+"</pre>");
	
		}catch(IOException e1){
		    throw new RuntimeException("异常输出错误");
		    }
	
		
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		

	}

}
