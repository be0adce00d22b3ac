/*
 * Wraps a parsed SecureChannelMessage along with the return code held by GenericResponse.
 */
package com.cyvevex.digipass.sdk.responses;

import com.cyvevex.digipass.sdk.models.SecureChannelMessage;

/**
 * A parsed secure channel message.
 */
public class SecureChannelParseResponse extends GenericResponse {
    private SecureChannelMessage message;

    public SecureChannelParseResponse(int returnCode) {
        super(returnCode);
    }

    public SecureChannelParseResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * Only this constructor sets the message, so getMessage returns null after either error
     * constructor.
     */
    public SecureChannelParseResponse(int returnCode, SecureChannelMessage message) {
        super(returnCode);
        this.message = message;
    }

    public SecureChannelMessage getMessage() {
        return message;
    }
}
