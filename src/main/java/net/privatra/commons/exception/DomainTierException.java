/*
 * Checked exception for the domain tier; its four constructors forward message and cause to
 * BaseException.
 */
package net.privatra.commons.exception;

public class DomainTierException extends BaseException {

    public DomainTierException() {
        super();
    }

    public DomainTierException(final String message) {
        super(message);
    }

    public DomainTierException(final String message, final Throwable t) {
        super(message, t);
    }

    public DomainTierException(final Throwable t) {
        super(t);
    }

}
