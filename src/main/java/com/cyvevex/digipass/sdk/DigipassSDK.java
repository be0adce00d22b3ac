/*
 * Exposes the SDK as static entry points that keep no state of their own: each public method
 * forwards to one of CodeGenerator, DigipassDevice, KeyDerivation, SecureChannelActivator or
 * UtilitiesSDK and returns that call's response. The caller owns the static and dynamic vectors
 * and passes them in on every call, so this class holds nothing between calls. Variants of one
 * operation differ only in the constants they fill in: a password with a null key and false, or a
 * null password with a key and true, and likewise for challenge, data fields, server public key
 * and the DPPlus flag. Overloads without a fingerprint pass null to their fingerprint variant.
 * Only hash, encrypt and decrypt add logic, remapping UtilitiesSDK return codes into their own
 * range.
 */
package com.cyvevex.digipass.sdk;

import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.obfuscated.CodeGenerator;
import com.cyvevex.digipass.sdk.obfuscated.DigipassDevice;
import com.cyvevex.digipass.sdk.obfuscated.KeyDerivation;
import com.cyvevex.digipass.sdk.obfuscated.SecureChannelActivator;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.responses.CryptoResponse;
import com.cyvevex.digipass.sdk.responses.DigipassPropertiesResponse;
import com.cyvevex.digipass.sdk.responses.GenerateDerivationCodeResponse;
import com.cyvevex.digipass.sdk.responses.GenerationResponse;
import com.cyvevex.digipass.sdk.responses.GenericResponse;
import com.cyvevex.digipass.sdk.responses.ManageApplicationResponse;
import com.cyvevex.digipass.sdk.responses.MultiDeviceLicenseActivationResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelDecryptionResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelParseResponse;
import com.cyvevex.digipass.sdk.responses.ValidationResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

/**
 * Declared final and given a private constructor, so it can be neither subclassed nor
 * instantiated; every field and method is static and is reached through the class name.
 */
public final class DigipassSDK {

    /**
     * A static final String set from a literal is a compile-time constant, so Java copies its
     * value into every class that reads it; code compiled against one build keeps the old value
     * until it is recompiled.
     */
    public static final String VERSION = "4.3.3";

    // Private constructor of a static class, do not instanciate.
    private DigipassSDK() {}

    // Digipass Device

    public static ActivationResponse activateOfflineWithFingerprint(String staticVector,
                                                                    String serialNumberSuffix,
                                                                    String activationCode,
                                                                    String erc,
                                                                    String activationPassword,
                                                                    String password,
                                                                    String platformFingerprint,
                                                                    byte[] dynamicVector) {
        // Password mode for offline activation. The password goes in the sixth slot with a null
        // key and false in the eighth, where the key variants pass true. The ninth argument is
        // false, where the DPPlus variants pass true. platformFingerprint may be null, which is
        // how activateOffline reaches this path.
        return DigipassDevice.activate(staticVector, serialNumberSuffix, activationCode, erc, activationPassword, password, null, false, false, platformFingerprint, dynamicVector);
    }

    /**
     * Offline activation without a device fingerprint. All other arguments keep their order.
     */
    public static ActivationResponse activateOffline(String staticVector,
                                                     String serialNumberSuffix,
                                                     String activationCode,
                                                     String erc,
                                                     String activationPassword,
                                                     String password,
                                                     byte[] dynamicVector) {
        // Passing null in the fingerprint slot is the only difference from calling
        // activateOfflineWithFingerprint directly, so changes to activation logic belong there.
        return activateOfflineWithFingerprint(staticVector,
                serialNumberSuffix,
                activationCode,
                erc,
                activationPassword,
                password,
                null,
                dynamicVector);
    }

    /**
     * Online activation starts from an xfad and xerc string pair plus a nonce instead of a static
     * vector, serial suffix and activation code.
     */
    public static ActivationResponse activateOnlineWithFingerprint(String xfad,
                                                                   String xerc,
                                                                   String activationPassword,
                                                                   String nonce,
                                                                   String password,
                                                                   String platformFingerprint,
                                                                   byte[] dynamicVector) {
        // The slot layout of activateFromCode matches activate after its first four arguments:
        // password, key, key flag, DPPlus flag, fingerprint, dynamic vector. Here that is the
        // password, a null key, false, false and the caller's fingerprint.
        return DigipassDevice.activateFromCode(xfad, xerc, activationPassword, nonce, password, null, false, false, platformFingerprint, dynamicVector);
    }

    /**
     * Online activation without a fingerprint, forwarding null in its place.
     */
    public static ActivationResponse activateOnline(String xfad,
                                                    String xerc,
                                                    String activationPassword,
                                                    String nonce,
                                                    String password,
                                                    byte[] dynamicVector) {
        // Argument order is kept one for one with activateOnlineWithFingerprint, with null
        // inserted before dynamicVector.
        return activateOnlineWithFingerprint(xfad,
                xerc,
                activationPassword,
                nonce,
                password,
                null,
                dynamicVector);
    }

    /**
     * Password-based code with neither a challenge nor data fields: both slots receive null with
     * false, and so does the server public key.
     */
    public static GenerationResponse generateResponseOnly(byte[] staticVector,
                                                          byte[] dynamicVector,
                                                          String password,
                                                          long clientServerTimeShift,
                                                          int cryptoApplicationIndex,
                                                          String platformFingerprint) {
        // generate takes the time shift and application index before the password, the reverse of
        // this method's parameter order. Every generate call in this class fills the same fourteen
        // slots in this order: vectors, time shift, index, password, key, key flag, challenge,
        // challenge flag, data fields, data-fields flag, fingerprint, server public key and
        // server-key flag.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                password,
                null,
                false,
                null,
                false,
                null,
                false,
                platformFingerprint,
                null,
                false);
    }

    /**
     * Same as generateResponseOnly, except that a caller-supplied challenge string is included in
     * the code.
     */
    public static GenerationResponse generateResponseFromChallenge(byte[] staticVector,
                                                                   byte[] dynamicVector,
                                                                   String challenge,
                                                                   String password,
                                                                   long clientServerTimeShift,
                                                                   int cryptoApplicationIndex,
                                                                   String platformFingerprint) {
        // The challenge goes in the eighth slot with true in the ninth. Data fields and the server
        // key stay null with false, so the three generate modes are chosen only by which flag is
        // set.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                password,
                null,
                false,
                challenge,
                true,
                null,
                false,
                platformFingerprint,
                null,
                false);
   }

    /**
     * Signature mode: the array of data fields, rather than a challenge, is passed to the
     * generator.
     */
    public static GenerationResponse generateSignature(byte[] staticVector,
                                                       byte[] dynamicVector,
                                                       String[] dataFields,
                                                       String password,
                                                       long clientServerTimeShift,
                                                       int cryptoApplicationIndex,
                                                       String platformFingerprint) {
        // dataFields fills the tenth slot with true in the eleventh, while the challenge slot
        // stays null with false. A null or empty array is forwarded as is; this method does not
        // check it.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                password,
                null,
                false,
                null,
                false,
                dataFields,
                true,
                platformFingerprint,
                null,
                false);
    }

    /**
     * Checks a password against the vectors. The fingerprint parameter, spelled
     * platforFingerPrint, is forwarded as given.
     */
    public static ValidationResponse validatePasswordWithFingerprint(byte[] staticVector,
                                                                     byte[] dynamicVector,
                                                                     String password,
                                                                     String platforFingerPrint) {
        // KeyDerivation.validatePassword receives the arguments in the same order they arrive,
        // with no flags, because this path has no key mode.
        return KeyDerivation.validatePassword(staticVector,
                dynamicVector,
                password,
                platforFingerPrint);
    }

    /**
     * Password check without a fingerprint.
     */
    public static ValidationResponse validatePassword(byte[] staticVector,
                                                      byte[] dynamicVector,
                                                      String password) {
        // Adds null as the fingerprint and returns the ValidationResponse unchanged.
        return validatePasswordWithFingerprint(staticVector,
                dynamicVector,
                password,
                null);
    }

    /**
     * Replaces oldPassword with newPassword for the given vectors. Whether the caller's arrays are
     * updated in place or a new vector is returned depends on KeyDerivation and GenericResponse.
     */
    public static GenericResponse changePasswordWithFingerprint(byte[] staticVector,
                                                                byte[] dynamicVector,
                                                                String oldPassword,
                                                                String newPassword,
                                                                String platformFingerprint) {
        // Both passwords and the fingerprint go straight to KeyDerivation.changePassword in
        // parameter order; no comparison or strength check happens in this class.
        return KeyDerivation.changePassword(staticVector,
                dynamicVector,
                oldPassword,
                newPassword,
                platformFingerprint);
    }

    /**
     * Password change without a fingerprint.
     */
    public static GenericResponse changePassword(byte[] staticVector,
                                                 byte[] dynamicVector,
                                                 String oldPassword,
                                                 String newPassword) {
        // The only added argument is the trailing null for the fingerprint.
        return changePasswordWithFingerprint(staticVector,
                dynamicVector,
                oldPassword,
                newPassword,
                null);
    }


    // Encryption Key - Digipass Device


    public static ActivationResponse activateOfflineWithKey(String staticVector,
                                                            String serialNumberSuffix,
                                                            String activationCode,
                                                            String erc,
                                                            String activationPassword,
                                                            byte[] encryptionKey,
                                                            byte[] dynamicVector) {
        // Key mode for offline activation: the password slot is null, encryptionKey fills the
        // seventh slot, the eighth is true and DPPlus is false. There is no fingerprint parameter,
        // so null is always passed for it here.
        return DigipassDevice.activate(staticVector, serialNumberSuffix, activationCode, erc, activationPassword, null, encryptionKey, true, false, null, dynamicVector);
    }

    /**
     * Online activation that protects the instance with an encryption key instead of a password.
     */
    public static ActivationResponse activateOnlineWithKey(String xfad,
                                                           String xerc,
                                                           String activationPassword,
                                                           String nonce,
                                                           byte[] encryptionKey,
                                                           byte[] dynamicVector) {
        // Null password, the caller's key, true for key mode and false for DPPlus. The fingerprint
        // slot is always null on this path, unlike activateOnlineWithFingerprint.
        return DigipassDevice.activateFromCode(xfad, xerc, activationPassword, nonce, null, encryptionKey, true, false, null, dynamicVector);
    }

    /**
     * Key-mode counterpart of generateResponseOnly. It still accepts a fingerprint, unlike the
     * key-mode activation methods.
     */
    public static GenerationResponse generateResponseOnlyWithKey(byte[] staticVector,
                                                                 byte[] dynamicVector,
                                                                 byte[] encryptionKey,
                                                                 long clientServerTimeShift,
                                                                 int cryptoApplicationIndex,
                                                                 String platformFingerprint) {
        // The password slot is null, and encryptionKey with true takes its place. The remaining
        // slots match generateResponseOnly.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                null,
                encryptionKey,
                true,
                null,
                false,
                null,
                false,
                platformFingerprint,
                null,
                false);
    }

    /**
     * Key-mode counterpart of generateResponseFromChallenge.
     */
    public static GenerationResponse generateResponseFromChallengeWithKey(byte[] staticVector,
                                                                          byte[] dynamicVector,
                                                                          String challenge,
                                                                          byte[] encryptionKey,
                                                                          long clientServerTimeShift,
                                                                          int cryptoApplicationIndex,
                                                                          String platformFingerprint) {
        // Sets both the key flag and the challenge flag to true. The data-fields and server-key
        // slots remain null with false.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                null,
                encryptionKey,
                true,
                challenge,
                true,
                null,
                false,
                platformFingerprint,
                null,
                false);
    }

    /**
     * Key-mode counterpart of generateSignature.
     */
    public static GenerationResponse generateSignatureWithKey(byte[] staticVector,
                                                              byte[] dynamicVector,
                                                              String[] dataFields,
                                                              byte[] encryptionKey,
                                                              long clientServerTimeShift,
                                                              int cryptoApplicationIndex,
                                                              String platformFingerprint) {
        // The key flag and the data-fields flag are true, and the challenge slot is null with
        // false.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                null,
                encryptionKey,
                true,
                null,
                false,
                dataFields,
                true,
                platformFingerprint,
                null,
                false);
    }

    /**
     * Replaces one encryption key with another. No fingerprint is accepted, matching the key-mode
     * activation methods.
     */
    public static GenericResponse changeEncryptionKey(byte[] staticVector,
                                                      byte[] dynamicVector,
                                                      byte[] oldEncryptionKey,
                                                      byte[] newEncryptionKey) {
        // The old and new keys are forwarded in that order. Swapping them here would still
        // compile, because both are byte arrays.
        return KeyDerivation.changeEncryptionKey(staticVector,
                dynamicVector,
                oldEncryptionKey,
                newEncryptionKey);
    }

    // Digipass Device - Asymmetric Encryption

    public static GenerationResponse generateResponseOnlyES(byte[] staticVector,
                                                            byte[] dynamicVector,
                                                            String password,
                                                            long clientServerTimeShift,
                                                            int cryptoApplicationIndex,
                                                            String serverPublicKey,
                                                            String platformFingerprint) {
        // ES variant of generateResponseOnly. The only difference is that serverPublicKey fills
        // the thirteenth slot with true in the last one.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                password,
                null,
                false,
                null,
                false,
                null  ,
                false,
                platformFingerprint,
                serverPublicKey,
                true);
    }

    /**
     * ES variant of generateResponseFromChallenge. It takes a serverPublicKey string in addition
     * to the challenge.
     */
    public static GenerationResponse generateResponseFromChallengeES(byte[] staticVector,
                                                                     byte[] dynamicVector,
                                                                     String challenge,
                                                                     String password,
                                                                     long clientServerTimeShift,
                                                                     int cryptoApplicationIndex,
                                                                     String serverPublicKey,
                                                                     String platformFingerprint) {
        // The challenge flag and the server-key flag are both true. The password is used, so the
        // key slot is null with false.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                password,
                null,
                false,
                challenge,
                true,
                null,
                false,
                platformFingerprint,
                serverPublicKey,
                true);
    }

    /**
     * ES variant of generateSignature, using data fields and a server public key together.
     */
    public static GenerationResponse generateSignatureES(byte[] staticVector,
                                                         byte[] dynamicVector,
                                                         String[] dataFields,
                                                         String password,
                                                         long clientServerTimeShift,
                                                         int cryptoApplicationIndex,
                                                         String serverPublicKey,
                                                         String platformFingerprint) {
        // Data fields and serverPublicKey are both flagged true. The key slot stays null with
        // false because this is the password form.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                password,
                null,
                false,
                null,
                false,
                dataFields,
                true,
                platformFingerprint,
                serverPublicKey,
                true);
    }

    // Digipass Device - Asymmetric Encryption - Encryption Key

    public static GenerationResponse generateResponseOnlyESWithKey(byte[] staticVector,
                                                                   byte[] dynamicVector,
                                                                   byte[] encryptionKey,
                                                                   long clientServerTimeShift,
                                                                   int cryptoApplicationIndex,
                                                                   String serverPublicKey,
                                                                   String platformFingerprint) {
        // ES with an encryption key: the password is null, the key is flagged true, the server key
        // is flagged true, and challenge and data fields are null with false.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                null,
                encryptionKey,
                true,
                null,
                false,
                null,
                false,
                platformFingerprint,
                serverPublicKey,
                true);
    }

    /**
     * Challenge-based ES code that uses an encryption key instead of a password.
     */
    public static GenerationResponse generateResponseFromChallengeESWithKey(byte[] staticVector,
                                                                            byte[] dynamicVector,
                                                                            String challenge,
                                                                            byte[] encryptionKey,
                                                                            long clientServerTimeShift,
                                                                            int cryptoApplicationIndex,
                                                                            String serverPublicKey,
                                                                            String platformFingerprint) {
        // Three flags are true here (key, challenge and server key), which makes this the fullest
        // combination of the response-generation modes.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                null,
                encryptionKey,
                true,
                challenge,
                true,
                null,
                false,
                platformFingerprint,
                serverPublicKey,
                true);
    }

    /**
     * Signature over data fields, using an encryption key and a server public key.
     */
    public static GenerationResponse generateSignatureESWithKey(byte[] staticVector,
                                                                byte[] dynamicVector,
                                                                String[] dataFields,
                                                                byte[] encryptionKey,
                                                                long clientServerTimeShift,
                                                                int cryptoApplicationIndex,
                                                                String serverPublicKey,
                                                                String platformFingerprint) {
        // The key, data-fields and server-key flags are true, and only the challenge slot is null
        // with false.
        return CodeGenerator.generate(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                null,
                encryptionKey,
                true,
                null,
                false,
                dataFields,
                true,
                platformFingerprint,
                serverPublicKey,
                true);
    }

    // Digipass Plus - Password

    public static ActivationResponse activateOfflineDPPlusWithFingerprint(String staticVector,
                                                               String serialNumberSuffix,
                                                               String activationCode,
                                                               String erc,
                                                               String activationPassword,
                                                               String password,
                                                               String platformFingerprint,
                                                               byte[] dynamicVector) {
        // Differs from activateOfflineWithFingerprint only by true in the ninth slot, the DPPlus
        // flag. Password mode is kept, with a null key and false.
        return DigipassDevice.activate(staticVector, serialNumberSuffix, activationCode, erc, activationPassword, password, null, false, true, platformFingerprint, dynamicVector);
    }

    // Digipass Plus - Encryption Key

    public static ActivationResponse activateOfflineDPPlusWithKey(String staticVector,
                                                               String serialNumberSuffix,
                                                               String activationCode,
                                                               String erc,
                                                               String activationPassword,
                                                               byte[] encryptionKey,
                                                               byte[] dynamicVector) {
        // DPPlus offline activation in key mode: the password and fingerprint are null, and both
        // the key flag and the DPPlus flag are true.
        return DigipassDevice.activate(staticVector, serialNumberSuffix, activationCode, erc, activationPassword, null, encryptionKey, true, true, null, dynamicVector);
    }



    // Digipass Plus - Password

    public static ActivationResponse activateOnlineDPPlusWithFingerprint(String xfad,
                                                                         String xerc,
                                                                         String activationPassword,
                                                                         String nonce,
                                                                         String password,
                                                                         String platformFingerprint,
                                                                         byte[] dynamicVector) {
        // Online DPPlus activation with a password: the key is null with false, and the DPPlus
        // flag is true.
        return DigipassDevice.activateFromCode(xfad, xerc, activationPassword, nonce, password, null, false, true, platformFingerprint, dynamicVector);
    }

    /**
     * DPPlus online activation without a fingerprint.
     */
    public static ActivationResponse activateOnlineDPPlus(String xfad,
                                                          String xerc,
                                                          String activationPassword,
                                                          String nonce,
                                                          String password,
                                                          byte[] dynamicVector) {
        // Forwards the arguments unchanged and inserts null as the fingerprint.
        return activateOnlineDPPlusWithFingerprint(xfad,
                xerc,
                activationPassword,
                nonce,
                password,
                null,
                dynamicVector);
    }

    // Digipass Plus - Encryption Key

    public static ActivationResponse activateOnlineDPPlusWithKey(String xfad,
                                                                 String xerc,
                                                                 String activationPassword,
                                                                 String nonce,
                                                                 byte[] encryptionKey,
                                                                 byte[] dynamicVector) {
        // Key mode and DPPlus both true. Password and fingerprint are null, the same slot pattern
        // as activateOnlineWithKey apart from the DPPlus flag.
        return DigipassDevice.activateFromCode(xfad, xerc, activationPassword, nonce, null, encryptionKey, true, true, null, dynamicVector);
    }


    // Encrypted Secure Channel Message

    public static SecureChannelParseResponse parseSecureChannelMessage(String message) {
        // Parses a secure channel message from its string form alone. It needs no vectors,
        // password or key, so it can run before any instance exists.
        return DigipassDevice.parseSecureChannel(message);
    }

    // Encrypted Secure Channel - DIGIPASS License

    public static MultiDeviceLicenseActivationResponse multiDeviceActivateLicense(SecureChannelMessage secureChannelMessage,
                                                                                  String staticVector,
                                                                                  String platformFingerprint,
                                                                                  byte jailbreakStatus,
                                                                                  long clientServerTimeShift) {
        // License activation takes the static vector as a String, whereas instance activation
        // takes byte arrays. It also takes a jailbreak status byte and the time shift, but no
        // password or key.
        return SecureChannelActivator.activateMultiDeviceLicense(secureChannelMessage,
                staticVector,
                platformFingerprint,
                jailbreakStatus,
                clientServerTimeShift);
    
    }

    // Encrypted Secure Channel - DIGIPASS Instance - Password

    public static ActivationResponse multiDeviceActivateInstance(byte[] staticVector,
                                                                 byte[] dynamicVector,
                                                                 SecureChannelMessage secureChannelMessage,
                                                                 String password,
                                                                 String platformFingerprint) {
        // Activates an instance from a secure channel message with a password: the key slot is
        // null and the key flag false.
        return SecureChannelActivator.activate(staticVector, dynamicVector, secureChannelMessage, password, null, false, platformFingerprint);
    }

    // Encrypted Secure Channel - DIGIPASS Instance - Encryption Key

    public static ActivationResponse multiDeviceActivateInstanceWithKey(byte[] staticVector,
                                                                        byte[] dynamicVector,
                                                                        SecureChannelMessage secureChannelMessage,
                                                                        byte[] encryptionKey,
                                                                        String platformFingerprint) {
        // Same call as multiDeviceActivateInstance, but with a null password, the caller's key and
        // true in the flag slot.
        return SecureChannelActivator.activate(staticVector, dynamicVector, secureChannelMessage,  null, encryptionKey, true, platformFingerprint);
    }

    // Encrypted Secure Channel - DIGIPASS Instance - Password - DPSign

    public static SecureChannelDecryptionResponse decryptSecureChannelMessageBody(byte[] staticVector,
                                                                                  byte[] dynamicVector,
                                                                                  SecureChannelMessage secureChannelMessage,
                                                                                  String platformFingerprint) {
        // Decrypts the message body using only the vectors and fingerprint. Neither a password nor
        // a key is forwarded on this path.
        return SecureChannelActivator.decryptSecureChannel(staticVector, dynamicVector, secureChannelMessage, platformFingerprint);
    }

    /**
     * Builds a signature from the content of a secure channel message instead of separate data
     * fields.
     */
    public static GenerationResponse generateSignatureFromSecureChannelMessage(byte[] staticVector,
                                                                               byte[] dynamicVector,
                                                                               SecureChannelMessage secureChannelMessage,
                                                                               String password,
                                                                               long clientServerTimeShift,
                                                                               int cryptoApplicationIndex,
                                                                               String platformFingerprint) {
        // generateCode takes the message before the credentials and the time shift after them:
        // vectors, message, password, key, key flag, time shift, index, fingerprint. Here that is
        // a password with a null key and false.
        return SecureChannelActivator.generateCode(staticVector,
                dynamicVector,
                secureChannelMessage,
                password,
                null,
                false,
                clientServerTimeShift,
                cryptoApplicationIndex,
                platformFingerprint);
    }

    // Encrypted Secure Channel - DIGIPASS Instance - Encryption Key - DPSign

    public static GenerationResponse generateSignatureFromSecureChannelMessageWithKey(byte[] staticVector,
                                                                                      byte[] dynamicVector,
                                                                                      SecureChannelMessage secureChannelMessage,
                                                                                      byte[] encryptionKey,
                                                                                      long clientServerTimeShift,
                                                                                      int cryptoApplicationIndex,
                                                                                      String platformFingerprint) {
        // Key-mode form of the same generateCode call: null password, the caller's key and true,
        // with all other slots identical.
        return SecureChannelActivator.generateCode(staticVector,
                dynamicVector,
                secureChannelMessage,
                null,
                encryptionKey,
                true,
                clientServerTimeShift,
                cryptoApplicationIndex,
                platformFingerprint);
    }

    // Utilities

    public static CryptoResponse hash(byte mechanism, byte[] dataIn) {
        // UtilitiesSDK reports its own return codes; the switch below translates the ones hash can
        // meet into this SDK's range before they reach the caller.
        UtilitiesSDKCryptoResponse result = UtilitiesSDK.hash(mechanism, dataIn);
        int actualReturnCode;
        // Only two error codes are translated: -4205 becomes -4055 and -4201 becomes -4051. Any
        // other nonzero code, for example -4203, becomes -4999 here, even though encrypt maps the
        // same code to -4053.
        switch (result.getReturnCode()) {
            case -4205: { actualReturnCode = -4055; } break;
            case -4201: { actualReturnCode = -4051; } break;
            case 0:     { actualReturnCode = 0; } break;
            default:    { actualReturnCode = -4999; } break;
        }
        // The output data is passed on unchanged whatever the code, so a nonzero code has to be
        // checked before the data is relied on.
        return new CryptoResponse(actualReturnCode, result.getOutputData());
    }

    // Crypto

    public static CryptoResponse encrypt(byte mechanism, byte mode, byte[] key, byte[] initialVector, byte[] dataIn) {
        // Encryption result whose return code is remapped before it is returned.
        UtilitiesSDKCryptoResponse result = UtilitiesSDK.encrypt(mechanism, mode, key, initialVector, dataIn);
        int actualReturnCode;
        // Codes -4201 to -4206 move up by 150, so -4203 becomes -4053 and -4206 becomes -4056.
        // -4207 breaks that pattern and maps to -4059. 0 stays 0, and any code not listed, such as
        // -4208, becomes -4999.
        switch (result.getReturnCode()) {
            case -4207: { actualReturnCode = -4059; } break;
            case -4206: { actualReturnCode = -4056; } break;
            case -4205: { actualReturnCode = -4055; } break;
            case -4204: { actualReturnCode = -4054; } break;
            case -4203: { actualReturnCode = -4053; } break;
            case -4202: { actualReturnCode = -4052; } break;
            case -4201: { actualReturnCode = -4051; } break;
            case 0:     { actualReturnCode = 0; } break;
            default:    { actualReturnCode = -4999; } break;
        }
        // As in hash, the output bytes travel with the translated code whether or not the
        // operation succeeded.
        return new CryptoResponse(actualReturnCode, result.getOutputData());
    }

    public static CryptoResponse decrypt(byte mechanism, byte mode, byte[] key, byte[] initialVector, byte[] dataIn) {
        // Mirrors encrypt, with the same arguments forwarded to UtilitiesSDK.decrypt.
        UtilitiesSDKCryptoResponse result = UtilitiesSDK.decrypt(mechanism, mode, key, initialVector, dataIn);
        int actualReturnCode;
        // This table must stay identical to encrypt's, so that the same UtilitiesSDK failure gives
        // the caller the same code in both directions.
        switch (result.getReturnCode()) {
            case -4207: { actualReturnCode = -4059; } break;
            case -4206: { actualReturnCode = -4056; } break;
            case -4205: { actualReturnCode = -4055; } break;
            case -4204: { actualReturnCode = -4054; } break;
            case -4203: { actualReturnCode = -4053; } break;
            case -4202: { actualReturnCode = -4052; } break;
            case -4201: { actualReturnCode = -4051; } break;
            case 0:     { actualReturnCode = 0; } break;
            default:    { actualReturnCode = -4999; } break;
        }
        // The output data is returned untouched alongside the mapped code.
        return new CryptoResponse(actualReturnCode, result.getOutputData());
    }

    // Both

    public static ManageApplicationResponse enableApplication(byte[] staticVector,
                                                              byte[] dynamicVector,
                                                              int cryptoApplicationIndex) {
        // Enabling and disabling share DigipassDevice.manageApplication and differ only in the
        // final boolean, true here.
        return DigipassDevice.manageApplication(staticVector, dynamicVector, cryptoApplicationIndex, true);
    }

    /**
     * Turns off the crypto application at cryptoApplicationIndex for the given vectors.
     */
    public static ManageApplicationResponse disableApplication(byte[] staticVector,
                                                               byte[] dynamicVector,
                                                               int cryptoApplicationIndex) {
        // Passes false as the final flag; everything else is identical to enableApplication.
        return DigipassDevice.manageApplication(staticVector, dynamicVector, cryptoApplicationIndex, false);
    }

    /**
     * Derivation codes go through a separate CodeGenerator method with nine slots. The challenge
     * is the last parameter here but the eighth slot in the call.
     */
    public static GenerateDerivationCodeResponse generateDerivationCode(byte[] staticVector,
                                                                                  byte[] dynamicVector,
                                                                                  String password,
                                                                                  long clientServerTimeShift,
                                                                                  int cryptoApplicationIndex,
                                                                                  String platformFingerprint,
                                                                                  String challenge) {
        // The challenge is passed without a flag of its own, unlike in generate. Password mode is
        // selected by a null key and false.
        return CodeGenerator.generateDerivationCode(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                password,
                null,
                false,
                challenge,
                platformFingerprint);
    }

    /**
     * Key-mode form of generateDerivationCode.
     */
    public static GenerateDerivationCodeResponse generateDerivationCodeWithKey(byte[] staticVector,
                                                                                         byte[] dynamicVector,
                                                                                         byte[] encryptionKey,
                                                                                         long clientServerTimeShift,
                                                                                         int cryptoApplicationIndex,
                                                                                         String platformFingerprint,
                                                                                         String challenge) {
        // Null password with the caller's key and true. The challenge and fingerprint keep the
        // same positions as in the password form.
        return CodeGenerator.generateDerivationCode(staticVector,
                dynamicVector,
                clientServerTimeShift,
                cryptoApplicationIndex,
                null,
                encryptionKey,
                true,
                challenge,
                platformFingerprint);
    }

    /**
     * Reads the properties of an existing instance from its vectors.
     */
    public static DigipassPropertiesResponse getDigipassProperties(byte[] staticVector,
                                                                           byte[] dynamicVector) {
        // The third slot, the xfad, is null here, while getDigipassPropertiesFromXFAD passes null
        // vectors instead; each call supplies exactly one source.
        return DigipassDevice.getProperties(staticVector, dynamicVector, null);
    }

    /**
     * Reads properties from an xfad string before any vectors exist.
     */
    public static DigipassPropertiesResponse getDigipassPropertiesFromXFAD(String xfad) {
        // Both vector slots are null, so getProperties can only work from the xfad.
        return DigipassDevice.getProperties(null, null, xfad);
    }


    // Global Lib

    public static String getMessageForReturnCode(int returnCode) {
        // Text for any code returned by this class, including the remapped crypto codes such as
        // -4055 or -4999, is resolved by DigipassDevice.
        return DigipassDevice.getMessageForReturnCode(returnCode);
    }

    /**
     * The result is a long in the same unit and type as the clientServerTimeShift parameter taken
     * by the generate methods above.
     */
    public static long computeClientServerTimeShiftFromServerTime(long serverTimeInSeconds) {
        // Forwards the server time in seconds to DigipassDevice.secondsUntil and returns its
        // result unchanged.
        return DigipassDevice.secondsUntil(serverTimeInSeconds);
    }
}
