/*
 * Checked exception that carries a message, a nested cause or both, through Commons Lang's
 * NestableException.
 */
package net.privatra.commons.id.ecception;

import org.apache.commons.lang.exception.NestableException;

public class IdException extends NestableException {

	public IdException(Throwable root) {
		super(root);
	}
	

	public IdException(String string,Throwable root) {
		super(string,root);
	}
	

	public IdException(String s) {
		super(s);
	}

}
