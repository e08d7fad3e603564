package by.mitalin.util;

/**
 * Checks which alphabet a text needs.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return true if every character is below 0x80
	 */
	public static boolean isASCII(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) >= 0x80) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if some character lies above 0xFF, so the text needs 16 bits a character
	 */
	public static boolean isUnicode(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xFF) {
				return true;
			}
		}
		return false;
	}
}
