package by.mitalin.sms.exception;

/**
 * Unchecked, thrown when the library itself or the platform under it fails.
 */
public class InternalException extends RuntimeException {

	private static final long serialVersionUID = -6407410474436418402L;

	public InternalException(String message) {
        super(message);
    }

    /**
     * With this constructor, the message is the cause's toString.
     */
    public InternalException(Throwable cause) {
        super(cause);
    }
}
