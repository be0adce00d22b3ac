package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * An octet string value whose storage and behaviour come from TabPage.
 */
public final class OctetStringValue extends TabPage
{
    /**
     * Creates the value from the given octets.
     * @param valueBytes the value octets.
     */
    OctetStringValue(byte[] valueBytes) {
        super(valueBytes);
    }
}
