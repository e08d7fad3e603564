/*
 * Unchecked error for a port that is already in use, so callers need not declare it.
 */
package by.mitalin.sms.exception;

public class PortBusyException extends RuntimeException {

	private static final long serialVersionUID = 3283205963502325473L;

	public PortBusyException(String message) {
        super(message);
    }

    public PortBusyException(Throwable cause) {
        super(cause);
    }

    public PortBusyException(String message, Throwable cause) {
        super(message, cause);
    }
}
