/*
 * Checks rules of the token SDK against fixtures from TokenTestData. Each test activates a token
 * online with the fixture activation password and password, then feeds the returned static and
 * dynamic vectors back into DigipassSDK calls. Outcomes are read as return codes, 0 for success
 * and a negative code for each refusal, or as the length and value of the generated response.
 * Covered are vector round trips and layout checks, option patching through SecureChannelCodec,
 * the MAC check on stored encoding matrices, password try counting, OTP time steps with a bound
 * fingerprint, and the licence checker's own codes.
 */
package com.cyvevex.digipass.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyvevex.LicenseChecker;
import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.models.SessionSerializer;
import com.cyvevex.digipass.sdk.obfuscated.SecureChannelCodec;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.SerializationR;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.WbCryptoUtils;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;
import com.quaranex.token.ApacheHttpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the activation and OTP jobs rest on: vector formats, password tries, time steps, the licence check. */
@RunWith(ApacheHttpRunner.class)
public class TokenRulesTest {

    /**
     * Activates with the fixture XFAD and passwords, binding the optional fingerprint, and fails
     * the test at once unless the return code is 0, so later steps start from a good activation.
     */
    private static ActivationResponse activate(String fingerprint) {
        ActivationResponse response = DigipassSDK.activateOnlineWithFingerprint(TokenTestData.xfad(), null,
                TokenTestData.ACTIVATION_PASSWORD, null, TokenTestData.PASSWORD, fingerprint, null);
        assertEquals(0, response.getReturnCode());
        return response;
    }

    @Test
    public void vectorsRoundTripThroughTheParsers() throws Exception {
        ActivationResponse activation = activate(null);
        byte[] sv = activation.getStaticVector();
        byte[] dv = activation.getDynamicVector();
        assertArrayEquals(TokenTestData.staticVector(), sv);
        // deserialize then serialize must give back the dynamic vector byte for byte.
        assertArrayEquals(dv, SessionSerializer.serialize(SessionSerializer.deserialize(sv, dv)));
        // the licence options patch the static vector in place (row 1: response length 8, enabled)
        byte[] patched = sv.clone();
        SecureChannelCodec.parseTlvMessage(patched, new byte[]{0, 0, 0x71});
        // Unpatched, the response has 6 characters; after patching it has 8, as the option set.
        assertEquals(6, DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, 0, 1, null).getResponse().length());
        assertEquals(8, DigipassSDK.generateResponseOnly(patched, dv, TokenTestData.PASSWORD, 0, 1, null).getResponse().length());
        // The same call with 2 instead of 1 in that argument is refused with -4032.
        assertEquals(-4032, DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, 0, 2, null).getReturnCode());
        // a dynamic vector of another layout or length is refused
        byte[] other = dv.clone();
        // Changing only the first byte to 3 gives a vector of another layout, refused with -4006;
        // a 79-byte array is refused with -4005 for its length.
        other[0] = 3;
        assertEquals(-4006, DigipassSDK.generateResponseOnly(sv, other, TokenTestData.PASSWORD, 0, 1, null).getReturnCode());
        assertEquals(-4005, DigipassSDK.generateResponseOnly(sv, new byte[79], TokenTestData.PASSWORD, 0, 1, null).getReturnCode());
        try {
            // A static vector whose second byte is 7 throws a DigipassException carrying -4003
            // instead of returning a code.
            SessionSerializer.fromStaticVector(new byte[]{1, 7, 0, 0});
            fail("a version 7 static vector is not of this layout");
        } catch (DigipassException e) {
            assertEquals(-4003, e.getErrorCode());
        }
    }

    @Test
    public void optionValueForARowOutsideTheTableIsSkipped() throws Exception {
        // 0x29 for the initial row 9 (one row only) carries 0x03, which must not be read as a tag;
        // then 0x14 selects row 1 and its 0x29 gets the response length 8
        byte[] tlv = {1, 8, 0, 9, 0x29, 1, 0x03, 0x14, 1, 1, 0x29, 1, 0};
        // parseTlvMessage writes into tlv itself; byte 6 is the skipped value and byte 12 the
        // value of row 1's 0x29.
        SecureChannelCodec.parseTlvMessage(tlv, new byte[]{0, 0, 0x71});
        assertEquals(3, tlv[6]);
        assertEquals(8, tlv[12]);
    }

    @Test
    public void encodingMatricesAreReturnedOnlyWithAValidMac() {
        // a serialized 1x1 matrix (nrows, ncols, header, then rows[0][0] = 42) padded to whole blocks
        byte[] plain = new byte[64];
        plain[0] = 1;
        plain[4] = 1;
        plain[44] = 42;
        // The matrix bytes are encrypted with UtilitiesSDK.encrypt and written hex-encoded as an
        // enc= line followed by a mac= line.
        byte[] enc = UtilitiesSDK.encrypt((byte) 3, (byte) 2, new byte[16], new byte[16], plain).getOutputData();
        String data = "enc=" + UtilitiesSDK.bytesToHexa(enc) + "\nmac=";
        // The good MAC is HMAC-SHA256 over the ciphertext; the bad one is over the plaintext, so
        // it cannot match and both readers return null for it.
        String good = data + UtilitiesSDK.bytesToHexa(WbCryptoUtils.hmacSha256(enc)) + "\n";
        MzdMatrix initial = SerializationR.retrieve_initial_encoding(good, "enc", "mac");
        assertEquals(1, initial.nrows);
        assertEquals(1, initial.ncols);
        assertEquals(42L, initial.rows[0][0]);
        // The final-decoding reader accepts the same enc/mac text and yields the same matrix.
        assertEquals(42L, SerializationR.retrieve_final_decoding(good, "enc", "mac").rows[0][0]);
        String badMac = data + UtilitiesSDK.bytesToHexa(WbCryptoUtils.hmacSha256(plain)) + "\n";
        assertNull(SerializationR.retrieve_initial_encoding(badMac, "enc", "mac"));
        assertNull(SerializationR.retrieve_final_decoding(badMac, "enc", "mac"));
    }

    @Test
    public void wrongPasswordsAreCountedAndLockTheToken() {
        byte[] sv = TokenTestData.staticVector();
        byte[] dv = activate(null).getDynamicVector();
        // The sequence wrong, right, wrong, wrong (through generateResponseOnly), wrong gives
        // -4029 three times and then -4030 on the last wrong try; after that even the right
        // password gets -4031.
        assertEquals(-4029, DigipassSDK.validatePassword(sv, dv, "975310").getReturnCode());
        assertEquals(0, DigipassSDK.validatePassword(sv, dv, TokenTestData.PASSWORD).getReturnCode());
        assertEquals(-4029, DigipassSDK.validatePassword(sv, dv, "975310").getReturnCode());
        assertEquals(-4029, DigipassSDK.generateResponseOnly(sv, dv, "975310", 0, 1, null).getReturnCode());
        assertEquals(-4030, DigipassSDK.validatePassword(sv, dv, "975310").getReturnCode());
        assertEquals(-4031, DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, 0, 1, null).getReturnCode());
        // the policy is checked before any try is used, and a weak password is not accepted at activation
        assertEquals(-4026, DigipassSDK.validatePassword(sv, activate(null).getDynamicVector(), "123").getReturnCode());
        // Activation itself refuses "123456" as the new password with -4028.
        assertEquals(-4028, DigipassSDK.activateOnline(TokenTestData.xfad(), null, "actpass", null, "123456", null).getReturnCode());
    }

    @Test
    public void otpFollowsTheTimeStepAndTheBoundFingerprint() {
        byte[] sv = TokenTestData.staticVector();
        ActivationResponse activation = activate("FP-1");
        // The derivation code call returns an updated dynamic vector bound to "FP-1", used for all
        // the OTPs below.
        byte[] dv = DigipassSDK.generateDerivationCode(sv, activation.getDynamicVector(), TokenTestData.PASSWORD, 0, 1, "FP-1", null)
                .getDynamicVector();
        long now = System.currentTimeMillis() / 1000L;
        // shift moves the time to 2 s past the next step boundary. With a 30 s step and now =
        // 1010, shift = 30 - 20 + 2 = 12, giving 1022; +20 gives 1042 in the same step (1020 to
        // 1049) and +40 gives 1062 in the next, so the first pair match and the second differ.
        long shift = TokenTestData.TIME_STEP_SECONDS - now % TokenTestData.TIME_STEP_SECONDS + 2;
        String otp = DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, shift, 1, "FP-1").getResponse();
        assertEquals(otp, DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, shift + 20, 1, "FP-1").getResponse());
        assertNotEquals(otp, DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, shift + 40, 1, "FP-1").getResponse());
        // Without a fingerprint the call is refused with -4064; with another fingerprint it gets
        // -4029, the same code as a wrong password.
        assertEquals(-4064, DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, shift, 1, null).getReturnCode());
        assertEquals(-4029, DigipassSDK.generateResponseOnly(sv, dv, TokenTestData.PASSWORD, shift, 1, "FP-2").getReturnCode());
    }

    @Test
    public void licenceCheckAnswersItsOwnCodes() {
        // null gives -4602 and the 2-character "AB" gives -4603; 300 lowercase characters give
        // -4604, while 300 uppercase ones get as far as the signature step.
        assertEquals(-4602, LicenseChecker.checkLicense(null).getReturnCode());
        assertEquals(-4603, LicenseChecker.checkLicense("AB").getReturnCode());
        assertEquals(-4604, LicenseChecker.checkLicense("ab".repeat(150)).getReturnCode());
        // no licence key is shipped, so no signature can be verified
        assertEquals(-4600, LicenseChecker.checkLicense("AB".repeat(150)).getReturnCode());
        // The context variant given a null context returns -4607.
        assertEquals(-4607, LicenseChecker.checkLicenseWithContext("AB", null).getReturnCode());
    }
}
