/*
 * Checks that getCodingScheme picks 7-bit for plain ASCII, 8-bit when a character lies in
 * 0x80–0xFF, and 16-bit when one lies above 0xFF.
 */
package by.mitalin.sms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageCodingSchemeTest {

	@Test
	public void choosesTheSchemeByTheWidestCharacter() {
		assertEquals(MessageCodingScheme.GSM_7BIT_ALPHABET, MessageCodingScheme.getCodingScheme("Hello"));
		assertEquals(MessageCodingScheme.GSM_8BIT_ALPHABET, MessageCodingScheme.getCodingScheme("café"));
		assertEquals(MessageCodingScheme.GSM_16BIT_ALPHABET, MessageCodingScheme.getCodingScheme("Привет"));
	}
}
