package com.cyvevex.digipass.sdk.responses;

/**
 * Result of a multi-device licence activation: the phase reached, the static vector with the
 * licence options applied, the dynamic vector and the derivation code for the server.
 */
public class MultiDeviceLicenseActivationResponse extends GenericResponse {
    private int phase;
    private byte[] staticVector;
    private byte[] dynamicVector;
    private String derivationCode;

    public MultiDeviceLicenseActivationResponse(int returnCode) {
        super(returnCode);
    }

    public MultiDeviceLicenseActivationResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * Only this constructor sets the phase, the vectors and the derivation code. The single-code
     * ones leave them null or zero.
     */
    public MultiDeviceLicenseActivationResponse(int returnCode, int phase, byte[] staticVector, byte[] dynamicVector,
            String derivationCode) {
        super(returnCode);
        this.phase = phase;
        this.staticVector = staticVector;
        this.dynamicVector = dynamicVector;
        this.derivationCode = derivationCode;
    }

    public byte[] getStaticVector() {
        return staticVector;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public String getDerivationCode() {
        return derivationCode;
    }
}
