/*
 * Names a port and sends it data, returning the reply text.
 */
package by.mitalin.sms.comm.api;

public interface Port {

	public String name();

	public String write(String data);
}
