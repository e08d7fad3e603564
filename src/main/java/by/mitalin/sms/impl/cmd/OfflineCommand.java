/*
 * Switches the modem to minimum functionality with AT+CFUN=0 through SendToPortCommand. Any status
 * other than OK becomes a CommandFailedException; otherwise the response is returned.
 */
package by.mitalin.sms.impl.cmd;

import by.mitalin.sms.api.Command;
import by.mitalin.sms.api.Response;
import by.mitalin.sms.comm.api.Port;
import by.mitalin.sms.exception.CommandFailedException;

public class OfflineCommand implements Command {
    private final Port modemPort;

    public OfflineCommand(Port port) {
        if (port == null) {
            throw new IllegalArgumentException("Modem port required.");
        }
        this.modemPort = port;
    }

    @Override
    public Response execute() {
        Response response = new SendToPortCommand("AT+CFUN=0\r", modemPort).execute();
        // Putting the constant first means a null status counts as a failure instead of throwing a
        // NullPointerException.
        if (!"OK".equals(response.status())) {
            throw new CommandFailedException("Failed to go offline. Status: " + response.status());
        }
        return response;
    }
}
