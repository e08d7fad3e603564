/*
 * Writes one raw command string to a port and passes whatever the port returns to a
 * ResponseParser, producing the Response the other commands inspect.
 */
package by.mitalin.sms.impl.cmd;

import by.mitalin.sms.api.Command;
import by.mitalin.sms.api.Response;
import by.mitalin.sms.comm.api.Port;
import by.mitalin.sms.impl.ResponseParser;

public class SendToPortCommand implements Command {
    private final String command;
    private final Port port;
    private final ResponseParser responseParser;

    public SendToPortCommand (String command, Port port) {
        if (command == null) {
            throw new IllegalArgumentException("Command required.");
        }
        if (port == null) {
            throw new IllegalArgumentException("Port required.");
        }

        this.command = command;
        this.port = port;

        this.responseParser = new ResponseParser();
    }

    @Override
    public Response execute() {
        // Nothing is appended to the command, so callers must include their own terminator, such
        // as a carriage return or Ctrl-Z.
        return responseParser.parse(port.write(command));
    }
}
