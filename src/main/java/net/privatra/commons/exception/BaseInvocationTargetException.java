/*
 * Wraps a reflective InvocationTargetException and reports the invoked method's exception as both
 * target and cause. Its own nest field shadows the one in BaseException, so both getters return
 * that exception rather than the inherited value.
 */
package net.privatra.commons.exception;

import java.lang.reflect.InvocationTargetException;

public class BaseInvocationTargetException extends BaseException {

	InvocationTargetException target;

	Throwable nest = this;

	public BaseInvocationTargetException(InvocationTargetException target) {
		super();
		this.target = target;
		nest = target.getTargetException();
	}

	public BaseInvocationTargetException(String message,
			InvocationTargetException target) {
		super(message);
		this.target = target;
		nest = target.getTargetException();
	}

	public Throwable getTargetException() {
		return nest;
	}

	public Throwable getCause() {
		return nest;
	}

}
