package net.privatra.waf.mvc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.util.IErrorHandler;
import net.privatra.util.IMessageHandler;

/**
 * A view command with several actions: the request parameter "method" names the public method
 * that runs, which takes the same arguments as execute and returns the forward.
 */
public abstract class MultiCommand extends ViewCommandSupport {

	protected String execute(HttpServletRequest req, HttpServletResponse rep, IErrorHandler errors,
			IMessageHandler messages, ViewHelper viewHelper) throws Exception {
		// A missing parameter becomes the name "null", which can never be a Java method, so it
		// fails like any unknown name.
		String name = req.getParameter("method");
		Method method;
		try {
			// getMethod finds only public methods, inherited ones included, with exactly these
			// five parameter types.
			method = getClass().getMethod(String.valueOf(name), new Class[] {HttpServletRequest.class,
					HttpServletResponse.class, IErrorHandler.class, IMessageHandler.class, ViewHelper.class});
		} catch (NoSuchMethodException e) {
			throw new BaseRuntimeException(getClass().getName() + "没有参数method指定的方法[" + name + "]", e);
		}
		try {
			// The method must return a String; a void method gives null.
			return (String) method.invoke(this, new Object[] {req, rep, errors, messages, viewHelper});
		} catch (InvocationTargetException e) {
			// The method's own exception goes up unwrapped, while an Error stays wrapped in
			// InvocationTargetException.
			if (e.getTargetException() instanceof Exception) {
				throw (Exception) e.getTargetException();
			}
			throw e;
		}
	}
}
