/*
 * Pairs a reply's data with its separately held status string.
 */
package by.mitalin.sms.api;

public interface Response {

    public String data();
    public String status();
}
