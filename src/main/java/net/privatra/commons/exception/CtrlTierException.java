/*
 * Checked exception for the control tier; its constructors only pass message and cause on to
 * BaseException.
 */
package net.privatra.commons.exception;

public class CtrlTierException extends BaseException {

    public CtrlTierException() {
        super();
    }

    public CtrlTierException(final String message) {
        super(message);
    }

    public CtrlTierException(final String message, final Throwable t) {
        super(message, t);
    }

    public CtrlTierException(final Throwable t) {
        super(t);
    }

}
