package com.cyvevex.digipass.sdk.responses;

/**
 * Result of an activation: the device status, the vectors to store and, after a wrong activation
 * code, the reactivation tries left.
 */
public class ActivationResponse extends GenericResponse {
    private int status;
    private byte[] staticVector;
    private byte[] dynamicVector;
    private int remainingTries;

    public ActivationResponse(int returnCode) {
        super(returnCode);
    }

    public ActivationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * This constructor leaves staticVector null until setStaticVector is called. The single-code
     * constructors leave all the data null or zero.
     */
    public ActivationResponse(int returnCode, int status, byte[] dynamicVector, int remainingTries) {
        super(returnCode);
        this.status = status;
        this.dynamicVector = dynamicVector;
        this.remainingTries = remainingTries;
    }

    public byte[] getStaticVector() {
        return staticVector;
    }

    public void setStaticVector(byte[] staticVector) {
        this.staticVector = staticVector;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }
}
