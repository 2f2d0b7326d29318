/*
 * Resource tier exception built on BaseRuntimeException rather than BaseException; its four
 * constructors only forward message and cause to the superclass.
 */
package net.privatra.commons.exception;

public class ResourceTierException extends BaseRuntimeException {

    public ResourceTierException() {
        super();
    }

    public ResourceTierException(final String message) {
        super(message);
    }

    public ResourceTierException(final String message, final Throwable t) {
        super(message, t);
    }

    public ResourceTierException(final Throwable t) {
        super(t);
    }

}
