package com.cyvevex.digipass.sdk.responses;

/**
 * The derivation code to send to the server and the dynamic vector with token derivation on.
 */
public class GenerateDerivationCodeResponse extends GenericResponse {
    private String derivationCode;
    private byte[] dynamicVector;

    public GenerateDerivationCodeResponse(int returnCode) {
        super(returnCode);
    }

    public GenerateDerivationCodeResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    /**
     * The single-code constructors leave the code and the vector null, so check the return code
     * before reading them.
     */
    public GenerateDerivationCodeResponse(int returnCode, String derivationCode, byte[] dynamicVector) {
        super(returnCode);
        this.derivationCode = derivationCode;
        this.dynamicVector = dynamicVector;
    }

    public String getDerivationCode() {
        return derivationCode;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }
}
