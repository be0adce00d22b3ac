package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * Anything that can give its DER value: a value itself, or a parser that loads one.
 */
public interface Asn1Element {
    /**
     * An Asn1Value returns itself.
     */
    Asn1Value getDERObject();
}
