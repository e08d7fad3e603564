/*
 * Checks transliteration with the shipped ru scheme and that an unknown scheme name raises
 * InternalException.
 */
package by.mitalin.sms.impl;

import static org.junit.Assert.assertEquals;

import by.mitalin.sms.exception.InternalException;

import org.junit.Test;

public class TranslitServiceImplTest {

	private final TranslitServiceImpl service = new TranslitServiceImpl();

	@Test
	public void translitsWithTheShippedRuScheme() {
		assertEquals("Privet, Mir", service.translit("Привет, Мир", "ru"));
		// The scheme name matches after trimming and ignoring case, so " RU " selects ru.
		assertEquals("Mir", service.translit("Мир", " RU "));
	}

	@Test(expected = InternalException.class)
	public void unknownSchemeFails() {
		service.translit("text", "xx");
	}
}
