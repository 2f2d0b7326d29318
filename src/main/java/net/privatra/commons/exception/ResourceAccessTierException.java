/*
 * Checked exception for the resource access tier; its constructors forward message and cause to
 * BaseException, which reports the cause.
 */
package net.privatra.commons.exception;

public class ResourceAccessTierException extends BaseException {

    public ResourceAccessTierException() {
        super();
    }

    public ResourceAccessTierException(final String message) {
        super(message);
    }

    public ResourceAccessTierException(final String message, final Throwable t) {
        super(message, t);
    }

    public ResourceAccessTierException(final Throwable t) {
        super(t);
    }

}
