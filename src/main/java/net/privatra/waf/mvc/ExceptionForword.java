package net.privatra.waf.mvc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.http.HttpServletResponse;

public class ExceptionForword implements IForward {

	@Override
	public void forward(String forword) {
		try
		{
		    HttpServletResponse aResponse = net.privatra.waf.mvc.ServletCommandContext
			.getResponse();
	
		    aResponse.sendError(
			    aResponse.SC_NOT_FOUND,
			    "Could not execute Command []:");
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
		    PrintStream ps = new PrintStream(baos);
		    
		    aResponse.getOutputStream().println("<pre>"+net.privatra.waf.mvc.CommandContext.getContext().getExceptionHandler().getExceptions()+"</pre>");
	
		}catch(IOException e1){
		    throw new RuntimeException("异常输出错误");
		    }
	
		
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		

	}

}
