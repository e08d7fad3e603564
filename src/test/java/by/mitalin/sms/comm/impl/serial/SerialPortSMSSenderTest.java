/*
 * Runs SerialPortSMSSender against stubs/modem.py, which the tests start as a child process
 * serving the LINK path; each send makes the script print a line that the tests read back to check
 * what arrived. All tests share the one script process and the one sender that the class creates
 * once, so state left by one test carries into the next.
 */
package by.mitalin.sms.comm.impl.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import by.mitalin.sms.example.SendSMSExample.Message;
import by.mitalin.sms.exception.InternalException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the jobs against stubs/modem.py, the modem's stand-in.
 */
public class SerialPortSMSSenderTest {

	private static final String LINK = new File("target/modem").getAbsolutePath();
	private static final String RECIPIENT = "+375291234567";
	private static Process modem;
	private static BufferedReader modemOutput;
	private static SerialPortSMSSender sender;

	@BeforeClass
	public static void startModem() throws IOException {
		modem = new ProcessBuilder("python3", "stubs/modem.py", LINK).redirectErrorStream(true).start();
		modemOutput = new BufferedReader(new InputStreamReader(modem.getInputStream(), "US-ASCII"));
		// Blocks until the script prints its first line and throws that line away, so the sender
		// opens LINK only after the script has written something.
		modemOutput.readLine();
		// RXTX scans only the ports named in this property when it is set, so LINK must be listed
		// before the sender looks it up.
		System.setProperty("gnu.io.rxtx.SerialPorts", LINK);
		sender = new SerialPortSMSSender(LINK);
	}

	@AfterClass
	public static void stopModem() {
		modem.destroy();
	}

	@Test
	public void goesOfflineAndOnline() {
		// Expects the sender to be online right after construction; the test ends online again
		// because the other tests reuse this sender.
		assertTrue(sender.isOnline());
		sender.offline();
		assertFalse(sender.isOnline());
		sender.online();
		assertTrue(sender.isOnline());
	}

	@Test
	public void sendsInPDUMode() throws IOException {
		sender.sendSMS(new Message(RECIPIENT, "Hello world"));
		// The script's output is read in order, so this reply must be the first line printed after
		// the startup line that was thrown away.
		assertEquals("SMS 24 0011000C917325193254760000AA0BC8329BFD06DDDF723619", modemOutput.readLine());
	}

	@Test
	public void sendsInTextMode() throws IOException {
		sender.sendSMS(new Message(RECIPIENT, "Hello"), false, true);
		assertEquals("SMS \"" + RECIPIENT + "\" Hello", modemOutput.readLine());
	}

	@Test(expected = InternalException.class)
	public void unknownPortFails() {
		// Only the constructor is called, so the failure must come from opening the unknown path.
		new SerialPortSMSSender("/dev/no-such-modem");
	}
}
