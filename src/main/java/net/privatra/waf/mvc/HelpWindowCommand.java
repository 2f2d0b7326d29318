/*
 * Builds a help URL from the request and stores it as the "url" request attribute before returning
 * the "help.success" result. The target path comes from the url parameter, filtered through
 * localPath, and the help parameter becomes the method parameter.
 */
package net.privatra.waf.mvc;

import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.util.IErrorHandler;
import net.privatra.util.IMessageHandler;

public class HelpWindowCommand extends MultiCommand{

	public String help(HttpServletRequest req,HttpServletResponse rep, IErrorHandler errorHandler, IMessageHandler messageHandler,
			ViewHelper viewHelper){
		
		req.setAttribute("url", getString(req));
		
		return "help.success";
	}
	
	  /**
	   * Example: url=/a.do, help=show, x=1 gives "/a.do?method=show&x=1"; the url, method and help
	   * parameters are never copied. Only the first value of each other parameter is used, and a
	   * missing url parameter appends the text null.
	   */
	  public String  getString(ServletRequest req){
	    	Enumeration er=req.getParameterNames();
	    	StringBuffer url=new StringBuffer();
	    	String name=null;
	    	
	    	url.append(localPath(req.getParameter("url")));
	    	url.append("?method="+req.getParameter("help"));
	    	while(er.hasMoreElements()){
	    		name=(String)er.nextElement();
	    		if(name.equals("url")||name.equals("method")||name.equals("help"))
	    			continue;
	    		url.append("&");
	    		url.append(name);
	    		url.append("=");
	    		url.append(req.getParameter(name));
	    	}
			return url.toString();
	    }

	  private static String localPath(String url){
	    	if(url==null)
	    		return null;
	    	String path=url.trim().replace('\\','/');
	    	if(path.startsWith("//"))
	    		return "";
	    	int colon=path.indexOf(':');
	    	if(colon>=0){
	    		int end=path.length();
	    		int slash=path.indexOf('/');
	    		int query=path.indexOf('?');
	    		int hash=path.indexOf('#');
	    		if(slash>=0&&slash<end) end=slash;
	    		if(query>=0&&query<end) end=query;
	    		if(hash>=0&&hash<end) end=hash;
	    		if(colon<end)
	    			return "";
	    	}
	    	return url;
	    }

}
