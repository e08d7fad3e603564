/*
 * Turns each data-available event from a serial port into one trimmed CP1251 string on a shared
 * queue, which the queue's owner polls for replies; other event types are ignored.
 */
package by.mitalin.sms.comm.impl.serial;

import by.mitalin.sms.exception.InternalException;

import gnu.io.CommPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

public class SerialListener implements SerialPortEventListener {

	private static final String ENCODING = "CP1251";
	private BlockingQueue<String> queue;

	public SerialListener(BlockingQueue<String> queue) {
		this.queue = queue;
	}

	@Override
	public void serialEvent(SerialPortEvent portEvent) {

        switch (portEvent.getEventType()) {

        case SerialPortEvent.DATA_AVAILABLE:
            CommPort port = (CommPort) portEvent.getSource();
            try {
            	InputStream inputStream = port.getInputStream();
                // Reads only the bytes available at this event; later bytes of the same reply come
                // in later events and become further queue entries, while whitespace-only chunks
                // are dropped.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String raw = new String(buffer, ENCODING).trim();
                if (!raw.isEmpty()) {
                	queue.put(raw);
                }
            } catch (IOException e) {
            	throw new InternalException(e);
            } catch (InterruptedException e) {
                throw new InternalException(e);
			}
        }
	}
}
