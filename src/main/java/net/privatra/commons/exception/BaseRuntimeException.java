/*
 * An unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, adding no state of their own.
 */
package net.privatra.commons.exception;

/**
 * The unchecked twin of {@link BaseException}.
 */
public class BaseRuntimeException extends RuntimeException {

	public BaseRuntimeException() {
		super();
	}

	public BaseRuntimeException(String message) {
		super(message);
	}

	public BaseRuntimeException(String message, Throwable t) {
		super(message, t);
	}

	public BaseRuntimeException(Throwable t) {
		super(t);
	}
}
