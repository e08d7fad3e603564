/*
 * Sends the AT+CFUN? query through SendToPortCommand and returns the parsed response without
 * checking its status, so the caller must interpret the reported functionality level.
 */
package by.mitalin.sms.impl.cmd;

import by.mitalin.sms.api.Command;
import by.mitalin.sms.api.Response;
import by.mitalin.sms.comm.api.Port;

public class IsOnlineCommand implements Command {
    private final Port modemPort;

    public IsOnlineCommand(Port port) {
        if (port == null) {
            throw new IllegalArgumentException("Modem port required.");
        }
        this.modemPort = port;
    }

    @Override
    public Response execute() {
         return new SendToPortCommand("AT+CFUN?\r", modemPort).execute();
    }
}
