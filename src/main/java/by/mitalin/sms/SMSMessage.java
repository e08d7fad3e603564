/*
 * Exposes a message's recipient and text, the two values a sender needs.
 */
package by.mitalin.sms;

public interface SMSMessage {

	public String getRecipient();
	public String getText();
}
