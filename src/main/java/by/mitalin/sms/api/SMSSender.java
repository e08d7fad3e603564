package by.mitalin.sms.api;

import by.mitalin.sms.SMSMessage;

/**
 * Sends SMS messages and controls the sender's network registration.
 */
public interface SMSSender {

	/**
	 * Sends provided SMS message.
	 *
	 * @param sms SMS message data
	 */
	public void sendSMS(SMSMessage sms);

	/**
	 * Sends provided SMS message.
	 *
	 * @param sms SMS message data
	 * @param translit turns on translit feature for non-English text messages
	 */
	public void sendSMS(SMSMessage sms, boolean translit);

	/**
	 * Sends provided SMS message.
	 *
	 * @param sms SMS message data
	 * @param translit turns on translit feature for non-English text messages
	 * @param textMode uses text or PDU SM send mode
	 */
	public void sendSMS(SMSMessage sms, boolean translit, boolean textMode);

	/**
	 * Registers SMS sender in network.
	 *
	 */
	public void online();

	/**
	 * Unregisters SMS sender from network.
	 *
	 */
	public void offline();

	/**
	 * Checks current SMS sender online status.
	 * As current implementation relies on CFUN AT command,
	 * should return false in case of no data returning, or in case of
	 * data returned does not contain CFUN AT command response,
	 * or has a status of 0.
	 *
	 * @return true if online, otherwise false
	 */
	public boolean isOnline();
}
