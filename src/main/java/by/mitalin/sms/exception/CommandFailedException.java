package by.mitalin.sms.exception;

/**
 * Unchecked, thrown when the modem answers a command with an unexpected status.
 */
public class CommandFailedException extends RuntimeException {

	private static final long serialVersionUID = 1926409871326512875L;

	/**
	 * Carries a message only. There is no constructor that takes a cause.
	 */
	public CommandFailedException(String message) {
        super(message);
    }
}
