/*
 * Sends SMS messages and switches a modem's network registration over one serial port fixed at
 * construction. Each call builds a new command object around that shared port and runs it, and the
 * command yields a Response. Only isOnline reads that response.
 */
package by.mitalin.sms.comm.impl.serial;

import by.mitalin.sms.RXTXLoader;
import by.mitalin.sms.SMSMessage;
import by.mitalin.sms.api.Response;
import by.mitalin.sms.api.SMSSender;
import by.mitalin.sms.comm.api.Port;
import by.mitalin.sms.exception.InternalException;
import by.mitalin.sms.impl.cmd.IsOnlineCommand;
import by.mitalin.sms.impl.cmd.OfflineCommand;
import by.mitalin.sms.impl.cmd.OnlineCommand;
import by.mitalin.sms.impl.cmd.SendSMSCommand;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;

import java.io.IOException;

public class SerialPortSMSSender implements SMSSender {

	private final Port modemPort;

	/**
	 * Initializes RXTX native libraries,
	 * initializes SMS sender with port name.
	 *
	 * @param port name of the port
	 */
	public SerialPortSMSSender(String port) {
		try {
			// Runs before getPort so the native serial support is initialised before the port is
			// looked up; its IOException is rethrown unchecked.
			RXTXLoader.init();
		} catch (IOException e) {
			throw new InternalException(e);
		}
		this.modemPort = getPort(port);
	}

	@Override
	public void sendSMS(SMSMessage sms) {
		sendSMS(sms, false, false);
	}

	@Override
	public void sendSMS(SMSMessage sms, boolean translit) {
		sendSMS(sms, translit, false);
	}

	@Override
	public void sendSMS(SMSMessage sms, boolean translit, boolean textMode) {
		if (sms == null) {
			throw new IllegalArgumentException("SMS required.");
		}
		new SendSMSCommand(modemPort, sms, translit, textMode).execute();
	}

	@Override
	public void online() {
		new OnlineCommand(modemPort).execute();
	}

	@Override
	public void offline() {
		new OfflineCommand(modemPort).execute();
	}

	@Override
	public boolean isOnline() {
		Response response = new IsOnlineCommand(modemPort).execute();
		String data = response.data();
		if (data == null) {
			return false;
		}
		// Null data counts as offline; any other text is online only if it contains '+CFUN: 1'.
		return data.contains("+CFUN: 1");
	}

	private Port getPort(String port) {
		if (port == null) {
			throw new IllegalArgumentException("Port required.");
		}
		CommPortIdentifier portID = null;
		try {
			portID = CommPortIdentifier.getPortIdentifier(port);
		} catch (NoSuchPortException e) {
			throw new InternalException(e);
		}
		// Building the SerialPort already opens the port once to send ATE0, so a port held
		// elsewhere fails here with PortBusyException.
		return new SerialPort(portID);
	}
}
