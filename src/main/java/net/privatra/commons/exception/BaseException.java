/*
 * Checked exception that keeps its cause in nest, which starts as this to mean no cause; getCause
 * maps that marker to null.
 */
package net.privatra.commons.exception;

public class BaseException extends Exception {

	Throwable nest = this;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable t) {
		super(message);
		nest = t;
	}

	public BaseException(Throwable t) {
		nest = t;
	}

	public Throwable getCause() {
		return (nest == this ? null : nest);
	}
}
