package com.cyvevex.digipass.sdk.obfuscated;

/**
 * The clear fields of an instance activation message body.
 */
final class ActivationFields {
    /**
     * Every array starts allocated at its fixed length and zero-filled: 4, 16 and 16 bytes.
     */
    byte[] checkValue = new byte[4];
    byte counter;
    byte[] vector = new byte[16];
    boolean hasExtra;
    byte option;
    byte[] extra = new byte[16];
}
