/*
 * Command-line tool that opens the given serial port, brings the modem online if it is not, sends
 * one message and prints whether the modem is still online. Message is a minimal SMSMessage that
 * the tests also reuse.
 */
package by.mitalin.sms.example;

import by.mitalin.sms.SMSMessage;
import by.mitalin.sms.api.SMSSender;
import by.mitalin.sms.comm.impl.serial.SerialPortSMSSender;

import java.util.Arrays;
import java.util.List;

/**
 * Sends one SMS through the modem on a serial port.
 * Arguments: PORT RECIPIENT TEXT [translit] [text].
 */
public final class SendSMSExample {

	/**
	 * The caller's own message.
	 */
	public static class Message implements SMSMessage {

		private final String recipient;
		private final String text;

		public Message(String recipient, String text) {
			this.recipient = recipient;
			this.text = text;
		}

		@Override
		public String getRecipient() {
			return recipient;
		}

		@Override
		public String getText() {
			return text;
		}
	}

	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("Usage: PORT RECIPIENT TEXT [translit] [text]");
			System.exit(2);
		}
		// Every word after the third argument is a flag. A flag counts wherever it appears, and
		// unknown words are ignored; with exactly three arguments the list is empty and both flags
		// are false.
		List<String> flags = Arrays.asList(args).subList(3, args.length);
		SMSSender sender = new SerialPortSMSSender(args[0]);
		if (!sender.isOnline()) {
			sender.online();
		}
		sender.sendSMS(new Message(args[1], args[2]), flags.contains("translit"), flags.contains("text"));
		System.out.println("Online: " + sender.isOnline());
	}
}
