package com.cyvevex.digipass.sdk;

/**
 * Shared numeric codes for cipher, hash, jailbreak, secure channel and status settings. Values
 * overlap across groups, so a byte only has meaning next to the field or parameter it is passed
 * in.
 */
public interface DigipassSDKConstants {

    /**
     * AES encryption/decryption mechanism.
     */
    byte CIPHER_MECHANISM_AES = 3;
    /**
     * DES encryption/decryption mechanism.
     */
    byte CIPHER_MECHANISM_DES = 1;
    /**
     * DES3 encryption/decryption mechanism.
     */
    byte CIPHER_MECHANISM_DES3 = 2;

    /**
     * CBC mode of operation for encryption/decryption.
     */
    byte CIPHER_MODE_CBC = 2;
    /**
     * CFB mode of operation for encryption/decryption.
     */
    byte CIPHER_MODE_CFB = 3;
    /**
     * CTR mode of operation for encryption/decryption.
     */
    byte CIPHER_MODE_CTR = 4;
    /**
     * ECB mode of operation for encryption/decryption.
     */
    byte CIPHER_MODE_ECB = 1;

    /**
     * Crypto index of application 1
     */
    int CRYPTO_APPLICATION_INDEX_APP_1 = 1;
    /**
     * Crypto index of application 2
     */
    int CRYPTO_APPLICATION_INDEX_APP_2 = 2;
    /**
     * Crypto index of application 3
     */
    int CRYPTO_APPLICATION_INDEX_APP_3 = 3;
    /**
     * Crypto index of application 4
     */
    int CRYPTO_APPLICATION_INDEX_APP_4 = 4;
    /**
     * Crypto index of application 5
     */
    int CRYPTO_APPLICATION_INDEX_APP_5 = 5;
    /**
     * Crypto index of application 6
     */
    int CRYPTO_APPLICATION_INDEX_APP_6 = 6;
    /**
     * Crypto index of application 7
     */
    int CRYPTO_APPLICATION_INDEX_APP_7 = 7;
    /**
     * Crypto index of application 8
     */
    int CRYPTO_APPLICATION_INDEX_APP_8 = 8;

    /**
     * MD5 hash algorithm
     */
    byte HASH_MD5 = 1;
    /**
     * SHA-1 hash algorithm
     */
    byte HASH_SHA_1 = 2;
    /**
     * SHA-256 hash algorithm
     */
    byte HASH_SHA_256 = 3;

    /**
     * Jailbreak Status indicating detection is not enabled.
     */
    byte JAILBREAK_STATUS_NA = 0;
    /**
     * Jailbreak Status indicating detection is enabled and the device seems safe.
     */
    byte JAILBREAK_STATUS_SAFE = 1;
    /**
     * Jailbreak Status indicating detection is enabled and the device is not safe.
     */
    byte JAILBREAK_STATUS_UNSAFE = 2;

    /**
     * Maximum length of a data field without the enhanced security feature; with it the limit
     * rises to LENGTH_DATA_FIELD_MAX_ENHANCED_SECURITY.
     */
    int LENGTH_DATA_FIELD_MAX = 16;
    /**
     * Maximum length of a data field when the enhanced security feature is used.
     */
    int LENGTH_DATA_FIELD_MAX_ENHANCED_SECURITY = 32000;

    /**
     * Fixed length in bytes of an encryption key; DigipassInfo sizes its encryptionKey buffer from
     * this value, so changing it changes that default array too.
     */
    int LENGTH_ENCRYPTION_KEY = 16;

    /**
     * Upper bound on the server public key length; exceeding it corresponds to
     * SERVER_PUBLIC_KEY_INCORRECT_LENGTH.
     */
    int LENGTH_SERVER_PUBLIC_KEY_MAX = 1024;

    /**
     * Upper bound on the shared secret length; exceeding it corresponds to SHARED_SECRET_TOO_LONG.
     */
    int LENGTH_SHARED_SECRET_MAX = 512;

    /**
     * Secure channel message types. License activation is 0x00, so a zero byte is a valid type
     * rather than an unset marker.
     */
    byte SECURE_CHANNEL_MESSAGE_TYPE_INSTANCE_ACTIVATION = 0x01;
    byte SECURE_CHANNEL_MESSAGE_TYPE_LICENSE_ACTIVATION = 0x00;
    byte SECURE_CHANNEL_MESSAGE_TYPE_DEACTIVATION = 0x02;
    byte SECURE_CHANNEL_MESSAGE_TYPE_REQUEST = 0x03;
    byte SECURE_CHANNEL_MESSAGE_TYPE_RESPONSE = 0x04;

    /**
     * Digipass status indicating the Digipass is not activated.
     */
    byte STATUS_NOT_ACTIVATED = 0;
    /**
     * Digipass status indicating the Digipass is activated.
     */
    byte STATUS_ACTIVATED = 1;
    /**
     * Digipass status indicating the Digipass is locked.
     */
    byte STATUS_LOCKED = 2;
    /**
     * Digipass status indicating that an invalid OTP was generated.
     */
    byte STATUS_GENERATE_INVALID_OTP = 3;
    /**
     * Digipass status indicating the Digipass is pre-activated.
     */
    byte STATUS_PRE_ACTIVATED = 4;

}
