/*
 * Keeps per-thread command state in a map keyed by fixed string constants. A ThreadLocal gives
 * each thread its own CommandContext, and the named accessors read and write the map of the
 * calling thread's context through getContext(). Several getters create and store a default on
 * first use (locale, session, application, parameters), so later calls on the same thread see that
 * same object. Request, response, servlet context and multipart wrapper are not kept in the map
 * but handed through to ServletCommandContext.
 */
package net.privatra.waf.mvc;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.util.IErrorHandler;
import net.privatra.util.IExceptionHandler;
import net.privatra.util.IMessageHandler;
import net.privatra.web.upload.MultipartRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command上下文对象
 */

public class CommandContext {
	private static Log log = LogFactory.getLog(CommandContext.class);

	/**
	 * get() never yields null on a thread's first call, because initialValue builds an empty
	 * context; only setContext(null) makes getContext() return null, after which every named
	 * accessor throws NullPointerException.
	 */
	static ThreadLocal commandContext = new CommandContextThreadLocal();
	/**属性统一名称表**/
	private final static String ACTION_NAME = "jframe.command.CommandContext.name";
	private final static String URL = "jframe.command.CommandContext.url";
	private final static String SESSION = "jframe.command.CommandContext.action";
	private final static String APPLICATION = "jframe.command.CommandContext.application";
	private final static String PARAMETERS =
		"jframe.command.CommandContext.parameters";
	private final static String SINGLE_VALUE_PARAMETERS =
		"jframe.command.CommandContext.singleValueParameters";
	private final static String LOCALE = "jframe.command.CommandContext.locale";
	private final static String PRINCIPAL = "jframe.command.CommandContext.principal";
	private final static String EXCEPTION_HANDELER = "jframe.command.ExceptionHandler";
	private final static String MESSAGE_HANDELER = "jframe.command.MessageHandler";
	private final static String ERROR_HANDELER = "jframe.command.ErrorHandler";
    private final static String SQLININTERCEPTOR ="jframe.command.SqlInInterceptor";//SqlIn拦截器
	private final static String COMMAND = "jframe.command.CommandContext.command";
	private final static String COMMAND_START_TIME = "jframe.command.CommandContext.commandstarttime";

	/**
	 * Created lazily by put(); it stays null until the first put or setTable, and get() and
	 * clear() treat that as empty.
	 */
	private Map lookup;

	public CommandContext() {
	}

	public static void setContext(CommandContext aContext) {
		if (aContext==null){
			log.warn("set CommandContext=null");
		}
		// Replaces the context of the calling thread only; other threads keep their own.
		commandContext.set(aContext);
	}

	public static CommandContext getContext() {
		CommandContext context = (CommandContext) commandContext.get();
		return context;
	}

	public Map getTable() {
		return lookup;
	}

	/**
	 * @param lookup
	 */
	public void setTable(Map lookup) {
		this.lookup = lookup;
	}

	/**
	 * Add the objText value to the Thread's table's entry at objTextEntry.
	 *
	 * @param objTextEntry the key of the entry in the Threads table.
	 * @param objText the vale of the entry in the Threads table.
	 */
	public void put(Object objTextEntry, Object objText) {
		if (lookup == null)
			lookup = new HashMap();
		lookup.put(objTextEntry, objText);
	}

	/**
	 * Gets the objTextEntry value out of the Thread's table.
	 *
	 * @param objTextEntry a description of the parameter
	 * @return The objText entry in the Threads table
	 */
	public Object get(Object objTextEntry) {
		if (lookup == null)
			return null;
		return lookup.get(objTextEntry);
	}

	/**
	 * Clears all entries of the Thread's table.
	 */
	public void clear() {
		if (lookup == null)
			return;
		lookup.clear();
	}

	public static String getName() {
		return (String) getContext().get(ACTION_NAME);
	}

	public static void setName(String action) {
		getContext().put(ACTION_NAME, action);
	}

	public static Locale getLocale() {
		Locale locale = (Locale) getContext().get(LOCALE);
		// Falls back to the JVM default locale and stores it, so a later change of the JVM default
		// does not reach this thread's context.
		if (locale == null) {
			locale = Locale.getDefault();
			getContext().put(LOCALE, locale);
		}
		return locale;
	}

	public static void setLocale(Locale locale) {
		getContext().put(LOCALE, locale);
	}

	public static Map getSession() {
		Map session = (Map) getContext().get(SESSION);
		// The first call on a thread stores a new empty HashMap, so entries put into the returned
		// map persist in this thread's context.
		if (session == null) {
			session = new HashMap();
			getContext().put(SESSION, session);
		}
		return session;
	}

	public static void setSession(Map session) {
		getContext().put(SESSION, session);
	}

	public Map getApplication() {
		// Although this is an instance method, it reads the current thread's context through
		// getContext(), not this object's table; the same holds for the other non-static accessors
		// below.
		Map application = (Map) getContext().get(APPLICATION);
		if (application == null) {
			application = new HashMap();
			getContext().put(APPLICATION, application);
		}
		return application;
	}

	public static void setApplication(Map application) {
		getContext().put(APPLICATION, application);
	}

	public Map getParameters() {
		Map parameters = (Map) getContext().get(PARAMETERS);
		if (parameters == null) {
			// Stores the shared immutable Collections.EMPTY_MAP, so reading an absent parameter
			// set works but put() on the result throws UnsupportedOperationException.
			parameters = Collections.EMPTY_MAP;
			getContext().put(PARAMETERS, parameters);
		}
		return parameters;
	}

	public static void setParameters(Map parameters) {
		getContext().put(PARAMETERS, parameters);
	}

	/**
	 * Returns a Map of parameters keyed by parameter name, where the values are
	 * single String values instead of the default, Array of Strings (String[]).
	 *
	 * @return Map a map of single valued parameters
	 */
	public static Map getSingleValueParameters() {
		Map parameters = (Map) getContext().get(SINGLE_VALUE_PARAMETERS);
		if (parameters == null) {
			// Uses the same immutable empty default as getParameters(), so
			// setSingleValueParameters must supply a mutable map if callers need to add entries.
			parameters = Collections.EMPTY_MAP;
			getContext().put(SINGLE_VALUE_PARAMETERS, parameters);
		}
		return parameters;
	}

	public static void setSingleValueParameters(Map parameters) {
		getContext().put(SINGLE_VALUE_PARAMETERS, parameters);
	}

	public void setURL(String url) {
		getContext().put(URL, url);
	}

	public Principal getPrincipal(){
		return (Principal)getContext().get(PRINCIPAL);
	}

	public static void setPrincipal(Principal principal){
		getContext().put(PRINCIPAL,principal);
	}

	public MultipartRequestWrapper getMultiPartRequest(){
		// These servlet accessors do not use the lookup table; each passes straight through to
		// ServletCommandContext.
		return ServletCommandContext.getMultiPartRequest();
	}

	public HttpServletRequest getRequest(){
		return ServletCommandContext.getRequest();
	}
	public void setRequest(HttpServletRequest request){
		ServletCommandContext.setRequest(request);
	}
	public HttpServletResponse getResponse(){
		return ServletCommandContext.getResponse();
	}
	public void setResponse(HttpServletResponse response){
		ServletCommandContext.setResponse(response);
	}
	public ServletContext getServletContext(){
		return ServletCommandContext.getServletContext();
	}
	public void setServletContext(ServletContext context){
		ServletCommandContext.setServletContext(context);
	}

	public void setExceptionHandler(IExceptionHandler handler){
		getContext().put(EXCEPTION_HANDELER,handler);
	}

	public IExceptionHandler getExceptionHandler(){
		return (IExceptionHandler)getContext().get(EXCEPTION_HANDELER);
	}
    /**
     * Holds a plain String under its key with no default, so it is null until setSqlInInterceptor
     * runs on this thread.
     */
    public String getSqlInInterceptor(){
        return (String)getContext().get(SQLININTERCEPTOR);
    }
	public ICommand getCommand(){
		return (ICommand)getContext().get(COMMAND);
	}
	
	public long getCommandStartTime(){
		// Unboxes the stored Long, so setCommandStartTime must have run on this thread first; with
		// nothing stored the call throws NullPointerException.
		return ((Long)getContext().get(COMMAND_START_TIME)).longValue();
	}

	public void setMessageHandler(IMessageHandler handler){
		getContext().put(MESSAGE_HANDELER,handler);
	}
	public IMessageHandler getMessageHandler(){
		return (IMessageHandler)getContext().get(MESSAGE_HANDELER);
	}
	public void setErrorHandler(IErrorHandler handler){
		getContext().put(ERROR_HANDELER,handler);
	}
    public void setSqlInInterceptor(String sql){
        getContext().put(SQLININTERCEPTOR,sql);
    }
	public void setCommand(ICommand command){
		getContext().put(COMMAND,command);
	}
	public void setCommandStartTime(long time){
		getContext().put(COMMAND_START_TIME,new Long(time));
	}
	public IErrorHandler getErrorHandler(){
		return (IErrorHandler)getContext().get(ERROR_HANDELER);
	}
	public String getURL() {
		// String.valueOf turns a missing URL into the text "null" rather than returning null.
		return String.valueOf(getContext().get(URL));
	}


	private static class CommandContextThreadLocal extends ThreadLocal {

		/**
		 * Runs once per thread on its first get(), giving each thread an independent, empty
		 * context.
		 */
		protected Object initialValue() {
			return new CommandContext();
		}

	}

}
