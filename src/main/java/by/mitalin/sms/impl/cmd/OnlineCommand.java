/*
 * Switches the modem to full functionality with AT+CFUN=1 through SendToPortCommand. Any status
 * other than OK becomes a CommandFailedException; otherwise the response is returned.
 */
package by.mitalin.sms.impl.cmd;

import by.mitalin.sms.api.Command;
import by.mitalin.sms.api.Response;
import by.mitalin.sms.comm.api.Port;
import by.mitalin.sms.exception.CommandFailedException;

public class OnlineCommand implements Command {
    private final Port modemPort;

    public OnlineCommand(Port port) {
        if (port == null) {
            throw new IllegalArgumentException("Modem port required.");
        }
        this.modemPort = port;
    }

    @Override
    public Response execute() {
        // The trailing carriage return ends the AT command line, so the modem starts executing it.
        Response response = new SendToPortCommand("AT+CFUN=1\r", modemPort).execute();
        if (!"OK".equals(response.status())) {
            throw new CommandFailedException("Failed to go online. Status: " + response.status());
        }
        return response;
    }
}
