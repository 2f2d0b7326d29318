package net.privatra.waf.mvc;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.privatra.util.IErrorHandler;
import net.privatra.util.IExceptionHandler;
import net.privatra.util.IMessageHandler;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.interceptor.IInterceptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class CommandSupport implements ICommand, Serializable, InitializingBean {
	private static Log debugLog = LogFactory.getLog(CommandSupport.class);

	protected transient Log log =
		LogFactory.getLog(this
			.getClass());
	private IInterceptor[] beforIntercept;
	private IInterceptor[] afterIntercept;
	private Map forwards;
	private Map parameters;
	private Map refparameters;
	private IMirror mirror;

	public CommandSupport() {

	}

	/**
	 * The log is transient, so a command read back from a stream gets its own again.
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		log = LogFactory.getLog(this.getClass());
	}
	
	/**
	 * Splits at the first dot only, e.g. "local.next.step" gives {"local", "next.step"}. Returns
	 * null for null input or input with no dot.
	 */
	public String[] format(String formatString){
		if(formatString==null)
			return null;
		int i = formatString.indexOf(".");
		if(i<0){
			return null;
		}
		String[] results = new String[2];
		results[0] = formatString.substring(0,i);
		results[1] = formatString.substring(i+1);
		return results;
	}

	
	/**
	 * path has the form "forwardName.target". The first part selects an IForward from forwards and
	 * the rest is passed to it. A path with no dot, or an unknown forward name, throws.
	 */
	public void forward(String path) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("in CommandSupport forward path=" + path);
		}

		String[] paths = format(path);
		if(paths == null || paths.length !=2)
			throw new RuntimeException("返回的字符串不符合规范: return path="+path);
		IForward forword =this.getForward(paths[0]);
		if(forword==null){
			throw new RuntimeException("未定义的Forward["+paths[0]+"]");
		}
		forword.forward(paths[1]);
	}

	/**
	 * Order: before-interceptors, then doExecute, then after-interceptors, then the forward named
	 * by the return code. The first interceptor that returns a non-null path forwards there and
	 * ends execute, skipping the remaining steps. The return code "null" (any case) skips
	 * forwarding. A Java null return code throws a NullPointerException.
	 */
	public void execute() throws Exception {
		try {
			if (log.isDebugEnabled()) {
				log.debug("begin BeforIntercept()");
			}
			if (getBeforIntercept() != null) {
				for (int i = 0; i < getBeforIntercept().length; i++) {
					String path = getBeforIntercept()[i].intercepter();
					if (path != null) {
						forward(path);
						return;
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("end BeforIntercept()");
			}

			String retCode = this.doExecute();
			if(log.isDebugEnabled())
				log.debug("doExecute执行完毕后forward为 ="+retCode);

			if (getAfterIntercept() != null) {
				for (int i = 0; i < getAfterIntercept().length; i++) {
					String path = getAfterIntercept()[i].intercepter();
					if (path != null) {
						forward(path);
						return;
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("begin forward ="+retCode);
			}
			if(!retCode.equalsIgnoreCase("null")){
				forward(retCode);
				if (log.isDebugEnabled()) {
					log.debug("after forward ="+retCode);
				}
			}else{
				if(log.isDebugEnabled()){
					log.debug("do not forward !! because return froward ="+retCode);
				}
			}
			
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public Locale getLocale() {
		return CommandContext.getLocale();
	}

	public ResourceBundle getTexts(String aBundleName) {
		return  ResourceBundle.getBundle(aBundleName,
				getLocale(),
				Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Convenience method to get the resource bundle named after the class of this instance.
	 *
	 * @return the requested ResourceBundle.
	 */
	public ResourceBundle getTexts() {
		return  getTexts(this.getClass().getName());
	}


	/**
	 * Convenience method to get a text by key from the resource bundle named after the class
	 * of this instance.
	 *
	 * <br>When the key is not found there, the bundles named after the superclasses are searched
	 * in turn; if none of them has the key, the MissingResourceException is rethrown.
	 *
	 * @param aTextName key.
	 *
	 * @return String
	 */
	public String getText(String aTextName) {
		// Walks up the class hierarchy until a bundle named after the class has the key. Once the
		// search reaches Object, the last MissingResourceException is rethrown.
		Class thisClass = this.getClass();

		while (true) {
			try {
				ResourceBundle bundle = getTexts(thisClass.getName());
				return bundle.getString(aTextName);
			} catch (MissingResourceException e) {
				thisClass = thisClass.getSuperclass();
				if (thisClass.equals(Object.class)) {
					throw e;
				}
			}
		}
	}

	/**
	 * The default return code is "null", so a command that does not override this forwards nowhere.
	 */
	protected String doExecute() throws Exception {
		return "null";
	}

	public IInterceptor[] getAfterIntercept() {
		return afterIntercept;
	}

	public IInterceptor[] getBeforIntercept() {
		return beforIntercept;
	}

	public Map getForwards() {
		return forwards;
	}

	public IForward getForward(String forwardName){
		return (IForward)getForwards().get(forwardName);
	}

	public void setAfterIntercept(IInterceptor[] interceptors) {
		this.afterIntercept = interceptors;
	}

	public void setBeforIntercept(IInterceptor[] interceptors) {
		this.beforIntercept = interceptors;
	}

	/**
	 * The global.forward mappings are copied in first and the given map second, so local entries
	 * with the same name override the global ones. Entries accumulate across calls. Throws if
	 * global.forward is missing or is not a GlobalForward.
	 */
	public void setForwards(Map forwards) {
		//设置继承的global.forward
		Object globalForward = ComponentFactory.getBean("global.forward");
		if (globalForward == null)
			throw new RuntimeException("错误!配置文件中没有定义名称为global.forward的bean");
		if (!(globalForward instanceof GlobalForward))
			throw new RuntimeException("错误!global.forward的bean不是GlobalForward的实例");
		if (this.forwards == null) {
			this.forwards = new HashMap();
		}
		this.forwards.putAll(((GlobalForward) globalForward).getMappings());
		this.forwards.putAll(forwards);
	}

	public Map getParameters() {
		return parameters;
	}

	/**
	 * Merges into the existing map instead of replacing it. Still requires a global.forward bean,
	 * or it throws.
	 */
	public void setParameters(Map parameters) {
		if (log.isDebugEnabled()) {
			log.debug("enter setParameters(Map parameters)");
		}
		Object globalForward = ComponentFactory.getBean("global.forward");
		if (globalForward == null)
			throw new RuntimeException("错误!配置文件中没有定义名称为global.forward的bean");
		if (this.parameters == null) {
			this.parameters = new HashMap();
		}
		this.parameters.putAll(parameters);
	}
	/**
	 * 用于spring自动配置,初始化forwards
	 */
	public void afterPropertiesSet() throws Exception {
		if (forwards == null) {
			forwards = new HashMap();
			log.warn("Command配置警告，属性forwards为空！！");
		}
	}
	/**
	 * @return 返回 exceptHandler。
	 */
	public  IExceptionHandler getExceptHandler() {
		return CommandContext.getContext().getExceptionHandler();
	}
	/**
	 * @return 返回 messageHandler。
	 */
	public  IMessageHandler getMessageHandler() {
		return CommandContext.getContext().getMessageHandler();
	}
	/**
	 * @param exceptHandler 要设置的 exceptHandler。
	 */
	public  void setExceptHandler(IExceptionHandler exceptHandler) {
			CommandContext.getContext().setExceptionHandler(exceptHandler);
	}
	/**
	 * @param messageHandler 要设置的 messageHandler。
	 */
	public  void setMessageHandler(IMessageHandler messageHandler) {
			CommandContext.getContext().setMessageHandler(messageHandler);
	}

	/**
	 * Throws a NullPointerException if no error handler is set in the current thread's context.
	 */
	protected boolean hasError(){
		return getErrorHandler().hasError();
	}
	protected boolean hasException(){
		return getExceptHandler().hasExceptions();
	}
	public IErrorHandler getErrorHandler(){
		return CommandContext.getContext().getErrorHandler();
	}
	public void setErrorHandler(IErrorHandler handler){
		CommandContext.getContext().setErrorHandler(handler);
	}
	/**
	 * @return Returns the mirror.
	 */
	public IMirror getMirror() {
		if(mirror==null){
			mirror = new MirrorSupport();
		}
		return mirror;
	}

	/**
	 * @param mirror The mirror to set.
	 */
	public void setMirror(IMirror mirror) {
		this.mirror = mirror;
	}
	/**
	 * Save a new token for the current session.
	 *
	 * @param request The servlet request we are processing
	 */
	protected void saveToken(HttpServletRequest request) {

		// Generate a new token and store it in the session
		HttpSession session = request.getSession();
		String token = generateToken(request);

		if (log.isDebugEnabled()) {
			log.debug("in CommandSupport token generated=" + (token != null));//获取令牌并输出日志
		}

		if (token != null) {
			session.setAttribute("net.privatra.web.taglib.util.token", token);
		}

	}
	/**
	 * Return a new transaction token, or null if it cannot be generated.
	 *
	 * @param request The servlet request we are processing
	 */
	protected String generateToken(HttpServletRequest request) {
		HttpSession session = request.getSession();
		try {
			byte id[] = session.getId().getBytes();
			byte now[] = new Long(System.currentTimeMillis()).toString().getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(id);
			md.update(now);
			return (toHex(md.digest()));
		} catch (IllegalStateException e) {
			return (null);
		} catch (NoSuchAlgorithmException e) {
			return (null);
		}
	}

	/**
	 * Convert the specified array of bytes to a lower case hexadecimal string, and
	 * return that string.
	 *
	 * @param buffer Array of bytes to convert
	 */
	protected String toHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer();
		String s = null;
		for (int i = 0; i < buffer.length; i++) {
			s = Integer.toHexString(buffer[i] & 0xff);
			if (s.length() < 2) {
				sb.append('0');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Return <code>true</code> if there is a transaction token stored in
	 * the user's current session, and the value submitted as a request
	 * parameter with this action matches it.  Returns <code>false</code>
	 * under any of the following circumstances:
	 * <ul>
	 * <li>No session associated with this request</li>
	 * <li>No transaction token saved in the session</li>
	 * <li>No transaction token included as a request parameter</li>
	 * <li>The included transaction token value does not match the
	 *     transaction token in the user's session</li>
	 * </ul>
	 *
	 * @param request The servlet request we are processing
	 */
	protected boolean isTokenValid(HttpServletRequest request) {
		return (isTokenValid(request, false));
	}

	/**
	 * Return <code>true</code> if there is a transaction token stored in
	 * the user's current session, and the value submitted as a request
	 * parameter with this action matches it.  Returns <code>false</code>
	 * under any of the following circumstances:
	 * <ul>
	 * <li>No session associated with this request</li>
	 * <li>No transaction token saved in the session</li>
	 * <li>No transaction token included as a request parameter</li>
	 * <li>The included transaction token value does not match the
	 *     transaction token in the user's session</li>
	 * </ul>
	 *
	 * @param request The servlet request we are processing
	 * @param reset Should we reset the token after checking it?
	 */
	protected boolean isTokenValid(HttpServletRequest request, boolean reset) {

		// Retrieve the current session for this request
		HttpSession session = request.getSession(false);
		if (session == null) {
			return (false);
		}

		// Retrieve the transaction token from this session, and
		// reset it if requested
		synchronized (session) {
			String saved = (String) session.getAttribute("net.privatra.web.taglib.util.token");
			if (saved == null) {
				return (false);
			}
			if (reset) {
				session.removeAttribute("net.privatra.web.taglib.util.token");
			}

			// Retrieve the transaction token included in this request
			String token = request.getParameter("net.privatra.web.taglib.util.token");
			if (token == null) {
				return (false);
			}

			// Do the tokens match?
			return saved.equals(token);
		}
	}

	/**
	 * Reset the saved transaction token in the user's session.  This
	 * indicates that transactional token checking will not be needed
	 * on the next request that is submitted.
	 *
	 * @param request The servlet request we are processing
	 */
	protected void resetToken(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return;
		}
		session.removeAttribute("net.privatra.web.taglib.util.token");
	}

	public Map getRefparameters() {
		return refparameters;
	}
	/**
	 * The new map is created and then replaced by the argument, so the field ends up pointing to
	 * the caller's map, including null.
	 */
	public void setRefparameters(Map refparameters) {
		if (log.isDebugEnabled()) {
			log.debug("enter setRefparameters(Map refparameters)");
		}
		Object globalForward = ComponentFactory.getBean("global.forward");
		if (globalForward == null)
			throw new RuntimeException("错误!配置文件中没有定义名称为global.forward的bean");
		if (this.refparameters == null) {
			this.refparameters = new HashMap();
		}
		this.refparameters=refparameters;
	}

}
