package com.cyvevex.digipass.sdk.models;

/**
 * A secure channel message split into its header fields, its body and its authentication tag,
 * all hex strings except the header values.
 */
public class SecureChannelMessage {
    /**
     * The whole message as a hex string, before it is split into the fields below.
     */
    public String rawData;
    public byte protocolVersion;
    public byte messageType;
    public byte protectionType;
    public boolean encrypted;
    public String serialNumber;
    public String nonce;
    public String body;
    public String authenticationTag;
}
