/*
 * Keeps the servlet request, response and ServletContext in the per-command CommandContext under
 * the three key constants and exposes them through static getters and setters. setContext fills
 * the whole context for one request: locale, session and application maps, parameter map and
 * principal, then the three servlet objects. The getters return whatever was last stored under
 * those keys.
 */
package net.privatra.waf.mvc;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.web.upload.MultipartRequestWrapper;

public class ServletCommandContext {

  public final static String REQUEST = "jframe.command.ServletContext.request";
  public final static String RESPONSE = "jframe.command.ServletContext.response";
  public final static String SERVLET_CONTEXT = "jframe.command.ServletContext.servletContext";

  public static HttpServletRequest getRequest() {
    return (HttpServletRequest) CommandContext.getContext().get(REQUEST);
  }
  /**
   * Returns the stored request only when it is a MultipartRequestWrapper and null otherwise, so
   * callers can tell upload requests apart.
   */
  public static MultipartRequestWrapper getMultiPartRequest() {
	  	HttpServletRequest request =(HttpServletRequest) CommandContext.getContext().get(REQUEST);
	    if(request instanceof MultipartRequestWrapper)
	    	return (MultipartRequestWrapper)request;
	    else
	    	return null;
  }
  public static void setRequest(HttpServletRequest request) {
    CommandContext.getContext().put(REQUEST, request);
  }

  public static HttpServletResponse getResponse() {
    return (HttpServletResponse) CommandContext.getContext().get(RESPONSE);
  }

  public static void setResponse(HttpServletResponse response) {
    CommandContext.getContext().put(RESPONSE, response);
  }

  public static ServletContext getServletContext() {
    return (ServletContext) CommandContext.getContext().get(SERVLET_CONTEXT);
  }

  public static void setServletContext(ServletContext servletContext) {
    CommandContext.getContext().put(SERVLET_CONTEXT, servletContext);
  }

  public static void setContext(HttpServletRequest request,
                                HttpServletResponse response,
                                ServletContext servletContext) {
    CommandContext.setLocale(request.getLocale());
    // request.getSession() creates an HTTP session if the request has none, so each call of
    // setContext leaves one in place.
    CommandContext.setSession(new SessionMap(request.getSession()));
    CommandContext.setApplication(new ApplicationMap(servletContext));

    Map parameters = new ParameterMap(request);
    CommandContext.setParameters(parameters);
    CommandContext.setPrincipal(request.getUserPrincipal());
    /////////////////////some servlet context variable////////
    ServletCommandContext.setRequest(request);
    ServletCommandContext.setResponse(response);
    ServletCommandContext.setServletContext(servletContext);

  }

  /**
   * The command name is kept in CommandContext itself, not under one of the servlet keys.
   */
  public static void setCommandName(String commandName) {
    CommandContext.setName(commandName);
  }

  public static String getCommandName() {
    return CommandContext.getName();
  }
}
