package by.mitalin.sms;

import gnu.io.NativeResourceException;
import gnu.io.SerialManager;

import java.io.IOException;

/**
 * Loads the RXTX native serial library that the gnu.io jar carries for this platform.
 */
public final class RXTXLoader {

	private RXTXLoader() {
	}

	public static void init() throws IOException {
		try {
			SerialManager.getInstance();
		} catch (NativeResourceException e) {
			// Turns the native failure into a checked IOException, so callers have to handle a
			// library that cannot be loaded.
			throw new IOException(e.getMessage(), e);
		}
	}
}
