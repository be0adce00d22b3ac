/*
 * Carries the result of decrypting a secure channel message: GenericResponse holds the return
 * code, and only the three-argument constructor sets the hex clear body.
 */
package com.cyvevex.digipass.sdk.responses;

/**
 * The clear body (hex) of a decrypted secure channel message.
 */
public class SecureChannelDecryptionResponse extends GenericResponse {
    /**
     * Stays null when either error constructor is used.
     */
    private String messageBody;

    public SecureChannelDecryptionResponse(int returnCode) {
        super(returnCode);
    }

    public SecureChannelDecryptionResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    public SecureChannelDecryptionResponse(int returnCode, String messageBody) {
        super(returnCode);
        this.messageBody = messageBody;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
