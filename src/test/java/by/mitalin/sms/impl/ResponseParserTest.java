/*
 * Checks that parse splits a raw reply into its final status line and the data lines before it,
 * and that null input gives a Response whose status and data are both null.
 */
package by.mitalin.sms.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import by.mitalin.sms.api.Response;

import org.junit.Test;

public class ResponseParserTest {

	@Test
	public void splitsDataFromStatus() {
		Response response = new ResponseParser().parse("\r\n+CFUN: 1\r\n\r\nOK\r\n");
		assertEquals("OK", response.status());
		assertTrue(response.data().contains("+CFUN: 1"));
	}

	@Test
	public void nullGivesAnEmptyResponse() {
		Response response = new ResponseParser().parse(null);
		assertNull(response.status());
		assertNull(response.data());
	}
}
