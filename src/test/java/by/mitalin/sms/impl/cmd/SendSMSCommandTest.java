package by.mitalin.sms.impl.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import by.mitalin.sms.comm.api.Port;
import by.mitalin.sms.example.SendSMSExample.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SendSMSCommandTest {

	private static final String HEAD = "0011000C91732519325476";

	private final List<String> written = new ArrayList<String>();

	private final Port port = new Port() {
		@Override
		public String name() {
			return "test";
		}

		@Override
		public String write(String data) {
			written.add(data);
			// Only AT+CMGS gets the "> " prompt; every other command gets OK.
			return data.startsWith("AT+CMGS=") ? "> " : "\r\nOK\r\n";
		}
	};

	private List<String> send(String text, boolean translit, boolean textMode) {
		return send("+375291234567", text, translit, textMode);
	}

	private List<String> send(String recipient, String text, boolean translit, boolean textMode) {
		new SendSMSCommand(port, new Message(recipient, text), translit, textMode).execute();
		List<String> bodies = new ArrayList<String>();
		for (String data : written) {
			if (data.endsWith("\u001a")) {
				bodies.add(data.substring(0, data.length() - 1));
			}
		}
		return bodies;
	}

	private static String repeat(String s, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	@Test
	public void encodesEachSchemeInPDUMode() {
		assertEquals(HEAD + "0000AA08C834888E2ECBCB", send("Hi there", false, false).get(0));
		assertEquals("AT+CMGS=21\r", written.get(1));
		written.clear();
		assertEquals(HEAD + "0004AA04636166E9", send("café", false, false).get(0));
		written.clear();
		assertEquals(HEAD + "0008AA0A004800690020D83DDE00", send("Hi \uD83D\uDE00", false, false).get(0));
		written.clear();
		// With translit on, the Cyrillic becomes Latin first, so it gets the same 0000 coding as
		// plain ASCII instead of the 0008 used for the emoji.
		assertEquals(HEAD + "0000AA065079DA5EA603", send("Привет", true, false).get(0));
		written.clear();
		// All nine characters exist in the 7-bit alphabet, but the braces need an escape each, so
		// the length octet is 0x0B (9 + 2 = 11).
		assertEquals(HEAD + "0000AA0B618058308E6C50F84D0A", send("a@b$c_{x}", false, false).get(0));
	}

	@Test
	public void fullTextGoesAsOnePartWithoutHeader() {
		List<String> bodies = send(repeat("abcdefghij", 16), false, false);
		assertEquals(1, bodies.size());
		assertTrue(bodies.get(0).startsWith(HEAD + "0000AAA061F1985C"));
		// 160 characters is the most one 7-bit part holds: 160 × 7 / 8 = 140 octets. The 15 octets
		// before them are the 11 of HEAD plus the four after it, and each octet is written as two
		// hex digits.
		assertEquals(2 * (15 + 140), bodies.get(0).length());
	}

	@Test
	public void longTextIsSplitIntoConcatenatedParts() {
		List<String> bodies = send(repeat("abcdefghij", 31), false, false);
		assertEquals(3, bodies.size());
		// This head has no AA after it, and each part's data opens with a 6-octet header 050003…,
		// so a part holds 153 characters: 310 = 153 + 153 + 4. The last length, 0x0B, counts 7
		// septets of header plus 4 characters.
		String head = "0041000C917325193254760000";
		assertTrue(bodies.get(0).startsWith(head + "A0050003000301C2E231B9"));
		assertTrue(bodies.get(1).startsWith(head + "A0050003000302"));
		// A middle part is full: 14 octets of head and length, then 140 octets of data.
		assertEquals(2 * (14 + 140), bodies.get(1).length());
		assertEquals(head + "0B050003000303CEE8B41A", bodies.get(2));
	}

	@Test
	public void rejectsHarmfulInputBeforeWriting() {
		// Cyrillic without translit cannot go in text mode, and a quote in the recipient is
		// refused; both must fail before anything is written.
		try {
			send("Привет", false, true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			send("+375\"", "Hello", false, false);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(written.isEmpty());
	}
}
