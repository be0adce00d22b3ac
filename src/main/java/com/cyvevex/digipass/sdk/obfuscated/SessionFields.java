package com.cyvevex.digipass.sdk.obfuscated;

/**
 * The fields of a licence activation message body.
 */
final class SessionFields {
    /**
     * Both sizes are fixed here. The key arrays stay null until they are assigned.
     */
    byte[] vector = new byte[16];
    byte[] check = new byte[3];
    byte[] key;
    byte[] encryptedKey;
}
