/*
 * Runs one action and reports its outcome as a Response.
 */
package by.mitalin.sms.api;

public interface Command {

    public Response execute();
}
