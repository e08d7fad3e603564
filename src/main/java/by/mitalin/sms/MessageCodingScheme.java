package by.mitalin.sms;

import by.mitalin.util.StringUtil;

/**
 * Encodings:
 * 1) 7 bit alphabet - GSM standard, used for ASCII text;
 * 2) 8 bit data - used when the text is neither ASCII nor Unicode;
 * 3) 16 bit alphabet - used for Unicode text.
 *
 */
public enum MessageCodingScheme {

	GSM_7BIT_ALPHABET,
	GSM_8BIT_ALPHABET,
	GSM_16BIT_ALPHABET;

	/**
	 * The ASCII check runs first, so text that passes both checks is sent as 7 bit; 8 bit is used
	 * only when neither check passes.
	 */
	public static MessageCodingScheme getCodingScheme(String message) {
		if (StringUtil.isASCII(message)) {
			return GSM_7BIT_ALPHABET;
		}
		if (StringUtil.isUnicode(message)) {
			return GSM_16BIT_ALPHABET;
		}
		return GSM_8BIT_ALPHABET;
	}
}
