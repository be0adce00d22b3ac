package com.cyvevex.digipass.sdk.responses;

/**
 * A generated code (OTP or signature), the host code when the application has one, and the
 * dynamic vector to store afterwards.
 */
public class GenerationResponse extends GenericResponse {
    private String response;
    private String hostCode;
    private byte[] dynamicVector;

    public GenerationResponse(int returnCode) {
        super(returnCode);
    }

    public GenerationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * After a failed generation the single-code constructors are used, leaving the response, the
     * host code and the vector null.
     */
    public GenerationResponse(int returnCode, String response, String hostCode, byte[] dynamicVector) {
        super(returnCode);
        this.response = response;
        this.hostCode = hostCode;
        this.dynamicVector = dynamicVector;
    }

    public String getResponse() {
        return response;
    }

    public String getHostCode() {
        return hostCode;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }
}
