/*
 * Checked exception for the client tier; its four constructors only forward message and cause to
 * BaseException.
 */
package net.privatra.commons.exception;

public class ClientTierException extends BaseException {

    public ClientTierException() {
        super();
    }

    public ClientTierException(final String message) {
        super(message);
    }

    public ClientTierException(final String message, final Throwable t) {
        super(message, t);
    }

    public ClientTierException(final Throwable t) {
        super(t);
    }

}
