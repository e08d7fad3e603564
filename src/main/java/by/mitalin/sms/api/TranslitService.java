/*
 * Rewrites message text using a transliteration scheme chosen by name.
 */
package by.mitalin.sms.api;

public interface TranslitService {

	public String translit(String message, String sourceLanguage);
}
