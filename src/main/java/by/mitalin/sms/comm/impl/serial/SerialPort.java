package by.mitalin.sms.comm.impl.serial;

import by.mitalin.sms.comm.api.Port;
import by.mitalin.sms.exception.InternalException;
import by.mitalin.sms.exception.PortBusyException;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Opens the port for each write and closes it afterwards, so the listener only exists while a
 * command is in flight.
 */
public class SerialPort implements Port {

    private static final Logger LOGGER = Logger.getLogger(SerialPort.class);
	/**
	 * This is a fixed capacity, because ArrayBlockingQueue never grows.
	 */
	private static final int QUEUE_CAPACITY = 100;
	private final CommPortIdentifier portID;
	private final BlockingQueue<String> queue;
	/**
	 * Number of seconds to wait for modem response.
	 */
	private static final long POLL_TIMEOUT = 10L;

	/**
     * Creates serial port and sends it ATE0 command to turn off command echo.
	 *
	 * @param portID port ID
	 */
	public SerialPort(CommPortIdentifier portID) {
		if (portID == null) {
			throw new IllegalArgumentException("Port ID required.");
		}
		if (portID.getPortType() != CommPortIdentifier.PORT_SERIAL) {
			throw new IllegalArgumentException("Serial port ID required.");
		}
		this.portID = portID;
        this.queue = new ArrayBlockingQueue<String>(QUEUE_CAPACITY);
        // Echo is turned off first, so later replies should not repeat the command.
        write("ATE0\r");
	}

	@Override
	public String name() {
		return portID.getName();
	}

	private gnu.io.SerialPort openPort() {
		try {
			gnu.io.SerialPort serialPort = (gnu.io.SerialPort)portID.open(
					this.getClass().getName(), 2000);
			serialPort.notifyOnDataAvailable(true);
			// Each open registers a fresh listener that feeds the shared queue.
			serialPort.addEventListener(new SerialListener(queue));
			return serialPort;
		} catch (PortInUseException e) {
			throw new PortBusyException(e);
		} catch (TooManyListenersException e) {
			throw new InternalException(e);
		}
	}

	@Override
	public String write(String data) {
	    LOGGER.info("AT Command: " + data.replace("\r", ""));
		gnu.io.SerialPort serialPort = openPort();
		try {
			OutputStream outputStream = serialPort.getOutputStream();
			// Drops what an earlier reply left, so that it is not taken for this one.
			queue.clear();
			// Uses the platform default charset, while replies are decoded as CP1251.
			outputStream.write(data.getBytes());
			// If nothing arrives within POLL_TIMEOUT seconds, the result stays null.
			String result = null;
			boolean eventOccurred = true;
			// This loop body runs exactly once.
			while (eventOccurred) {
			    // Chunks of a reply that came in several data events are joined line by line.
			    result = queue.poll(POLL_TIMEOUT, TimeUnit.SECONDS);
	            LOGGER.info("Receive: '" + result + "'");
                for (String s; (s = queue.poll()) != null; ) {
                    LOGGER.info("Receive: '" + s + "'");
                    result += "\r\n" + s;
                }
			    eventOccurred = false;
			}
			return result;
		}
		catch (IOException e) {
			throw new InternalException(e);
		} catch (InterruptedException e) {
			throw new InternalException(e);
        } finally {
			// Closing the port on every path frees it for the next command.
			serialPort.close();
		}
	}
}
