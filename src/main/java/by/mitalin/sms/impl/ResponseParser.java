/*
 * Turns raw modem reply text into a Response by cutting it at a delimiter, CR LF unless another is
 * given.
 */
package by.mitalin.sms.impl;

import by.mitalin.sms.api.Response;

public class ResponseParser {

    private static final String DEFAULT_DELIMITER = "\r\n";
    private final String delimiter;

    public ResponseParser() {
        this(null);
    }

    public ResponseParser(String delimiter) {
        // String.split reads the delimiter as a regular expression, so characters such as '|' or
        // '.' must be escaped.
        this.delimiter = delimiter != null ? delimiter : DEFAULT_DELIMITER;
    }

    /**
     * The last non-empty part is taken as status, the remaining non-empty
     * parts are joined as data, walking backwards from the status.
     */
    public Response parse(String rawResponse) {
        if (rawResponse == null) {
            return new ResponseImpl(null, null);
        }
        String status = null;
        String data = null;
        String parts[] = rawResponse.split(this.delimiter);
        int i;
        for (i = parts.length - 1; i >= 0; i--) {
            String part = parts[i].trim();
            if (!part.isEmpty()) {
                status = part;
                // Steps past the status part so the data loop starts one part earlier.
                i--;
                break;
            }
        }
        StringBuilder sb = new StringBuilder();
        // For 'A\r\nB\r\nOK' the status is 'OK' and the data is 'B A ': parts join in reverse
        // order, each followed by a space, and a reply with no non-empty part leaves both null.
        for (; i >= 0; i--) {
            String part = parts[i].trim();
            if (!part.isEmpty()) {
                sb.append(part).append(" ");
            }
        }
        if (sb.length() != 0) {
            data = sb.toString();
        }
        return new ResponseImpl(data, status);
    }
}
