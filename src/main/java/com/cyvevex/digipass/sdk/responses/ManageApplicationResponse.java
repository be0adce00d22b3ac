package com.cyvevex.digipass.sdk.responses;

/**
 * Result of enabling or disabling a crypto application, with the dynamic vector to store.
 */
public class ManageApplicationResponse extends GenericResponse {
    private byte[] dynamicVector;

    public ManageApplicationResponse(int returnCode) {
        super(returnCode);
    }

    public ManageApplicationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * The single-code constructors leave the vector null, so the caller keeps the vector it
     * already stored.
     */
    public ManageApplicationResponse(int returnCode, byte[] dynamicVector) {
        super(returnCode);
        this.dynamicVector = dynamicVector;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }
}
