package by.mitalin.sms.impl;

import by.mitalin.sms.api.Response;

/**
 * Immutable holder; either field may be null, for example when the raw input was null.
 */
public class ResponseImpl implements Response {

    private final String status;
    private final String data;

    /**
     * Accepts response data and status separately.
     *
     * @param data AT command output response data, excluding status info
     * @param status AT command execution status, without any leading or trailing symbols
     */
    public ResponseImpl(String data, String status) {
        this.data = data;
        this.status = status;
    }

    @Override
    public String data() {
        return data;
    }

    @Override
    public String status() {
        return status;
    }
}
