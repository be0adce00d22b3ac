package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * A DER OCTET STRING.
 */
public class DerOctets extends TabPage {

    /**
     * Adds no behaviour; equality and encoding come from TabPage.
     */
    public DerOctets(byte[] octets) {
        super(octets);
    }
}
