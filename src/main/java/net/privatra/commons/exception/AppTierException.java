/*
 * Checked exception for the application tier; each constructor forwards to BaseException, so its
 * getCause reports the wrapped throwable.
 */
package net.privatra.commons.exception;

public class AppTierException extends BaseException {

    public AppTierException() {
        super();
    }

    public AppTierException(final String message) {
        super(message);
    }

    public AppTierException(final String message, final Throwable t) {
        super(message, t);
    }

    public AppTierException(final Throwable t) {
        super(t);
    }

}
