/*
 * Wraps Bouncy Castle primitives behind byte codes: DES, triple DES and AES in ECB or CBC mode,
 * plus MD5, SHA-1 or SHA-256 digests cut to a requested length. encrypt and decrypt first check
 * mechanism, key length and data length in validateInput, then runCipher picks the engine and
 * mode. vdsDESCipher maps its own mode codes to the CBC mechanisms and calls runCipher directly.
 * The other helpers build small values on top of these: running mod-255 checksums, a Luhn-style
 * digit sum, a hashed answer record, a DES-parity key written into a buffer, and a short decimal
 * string from a hash code. Every method is static and no state is kept.
 */
package com.cyvevex.digipass.util;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.DESParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class VDS_Crypto {
    /**
     * Mechanism codes 16 to 21 select the cipher and mode in validateInput and runCipher; odd
     * codes are CBC and even codes are ECB.
     */
    public static final byte AES_CBC = 21;
    public static final byte AES_ECB = 20;
    /**
     * Mode codes read by vdsDESCipher: 0 and 1 are single DES, and 8 and 9 are triple DES.
     */
    public static final byte DECR_S = 1;
    public static final byte DECR_T = 9;
    public static final byte DES3_CBC = 19;
    public static final byte DES3_ECB = 18;
    public static final byte DES_CBC = 17;
    public static final byte DES_ECB = 16;
    public static final byte ENCR_S = 0;
    public static final byte ENCR_T = 8;
    /**
     * Algorithm codes read by VDS_bHash.
     */
    public static final short MD5 = 3;
    public static final short SHA_1 = 4;
    public static final short SHA_256 = 5;

    private static void validateInput(byte mechanism, byte[] key, byte[] dataIn) {
        // Any code outside 16 to 21 is rejected before key or data lengths are checked.
        if (mechanism != 16 && mechanism != 17 && mechanism != 18 && mechanism != 19 && mechanism != 20 && mechanism != 21) {
            throw new IllegalArgumentException(
                    "Mechanism not managed, use DES_ECB, DES_CBC, DES3_ECB, DES3_CBC, AES_ECB or AES_CBC");
        }
        switch (mechanism) {
            case 16:
            case 17:
                if (key == null || key.length != 8) {
                    throw new IllegalArgumentException("Cipher key must be 8 bytes array for DES cipher");
                } else if (dataIn == null || dataIn.length % 8 != 0) {
                    throw new IllegalArgumentException(
                            "Array to process must be 8 bytes multiple for 3DES cipher");
                } else {
                    return;
                }
            case 18:
            case 19:
                if (key == null || (key.length != 16 && key.length != 24)) {
                    throw new IllegalArgumentException(
                            "Cipher key must be 16/24 bytes array for 3DES cipher");
                } else if (dataIn == null || dataIn.length % 8 != 0) {
                    throw new IllegalArgumentException(
                            "Array to process must be 8 bytes multiple for 3DES cipher");
                } else {
                    return;
                }
            default:
                // Only codes 20 and 21 reach the default branch, because the range check above has
                // already run.
                if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
                    throw new IllegalArgumentException(
                            "Cipher key must be 16/24/32 bytes array for AES cipher");
                } else if (dataIn == null || dataIn.length % 16 != 0) {
                    throw new IllegalArgumentException(
                            "Array to process must be 16 bytes multiple for AES cipher");
                } else {
                    return;
                }
        }
    }

    private static byte[] runCipher(boolean forEncryption, byte mechanism, byte[] key, byte[] iv, byte[] dataIn) {
        boolean cbc;
        switch (mechanism) {
            case 17:
            case 19:
            case 21:
                cbc = true;
                break;
            case 16:
            case 18:
            case 20:
            default:
                cbc = false;
                break;
        }
        byte[] output = new byte[dataIn.length];
        BlockCipher engine;
        switch (mechanism) {
            case 16:
                engine = new DESEngine();
                break;
            case 17:
                engine = new DESEngine();
                break;
            case 18:
                engine = new DESedeEngine();
                break;
            case 19:
                engine = new DESedeEngine();
                break;
            default:
                engine = new AESEngine();
                break;
        }
        KeyParameter keyParameter = new KeyParameter(key);
        // A null iv passes the bare key; otherwise the key is wrapped with the IV.
        CipherParameters parameters = iv != null ? new ParametersWithIV(keyParameter, iv) : keyParameter;
        if (!cbc) {
            // ECB codes run through a BufferedBlockCipher with no padding, so output has exactly
            // the input length.
            BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(engine);
            bufferedBlockCipher.init(forEncryption, parameters);
            bufferedBlockCipher.processBytes(dataIn, 0, dataIn.length, output, 0);
        } else {
            CBCBlockCipher cbcCipher = new CBCBlockCipher(engine);
            cbcCipher.init(forEncryption, parameters);
            int i = 0;
            // processBlock returns the block size (8 for DES and 3DES, 16 for AES), so i advances
            // one block per pass; the data must be whole blocks, which validateInput checks for
            // encrypt and decrypt.
            while (i < output.length) {
                i += cbcCipher.processBlock(dataIn, i, output, i);
            }
        }
        return output;
    }

    public static byte VDS_Checksum(byte[] i_b, int i_iLng) {
        int sum = 0;
        int result = 0;
        for (int i = 0; i < i_iLng; i++) {
            // Running sum of unsigned bytes modulo 255; for example, bytes 200 and 100 give 200,
            // then 300%255 = 45. A length of 0 returns 0.
            result = ((i_b[i] & 255) + sum) % 255;
            sum = result;
        }
        return (byte) result;
    }

    public static byte VDS_Checksum(String i_sz) {
        byte[] digits = VDS_Utils.DigitsToBytesVC(i_sz, i_sz.length());
        byte sum = 0;
        for (int i = 0; i < digits.length; i++) {
            // Same mod-255 sum over every byte VDS_Utils.DigitsToBytesVC returns for the string.
            sum = (byte) (((sum & 255) + (digits[i] & 255)) % 255);
        }
        return sum;
    }

    public static byte VDS_Checksum(String i_sz, int i_iLng) {
        byte[] digits = VDS_Utils.DigitsToBytesVC(i_sz, i_sz.length());
        byte sum = 0;
        // Sums only the first i_iLng bytes; i_iLng must not exceed the converted array's length.
        for (int i = 0; i < i_iLng; i++) {
            sum = (byte) (((sum & 255) + (digits[i] & 255)) % 255);
        }
        return sum;
    }

    public static byte[] VDS_bHash(String i_szToHash, int i_iHashAlgoType, int i_iOutLngInByte) {
        // getBytes() uses the platform default charset.
        return VDS_bHash(i_szToHash.getBytes(), i_iHashAlgoType, i_iOutLngInByte);
    }

    public static byte[] VDS_bHash(byte[] i_bDataToHash, int i_iHashAlgoType, int i_iOutLngInByte) {
        Digest digest;
        byte[] output = new byte[i_iOutLngInByte];
        // Unknown algorithm codes fall back to SHA-1.
        switch (i_iHashAlgoType) {
            case 3:
                digest = new MD5Digest();
                break;
            case 4:
                digest = new SHA1Digest();
                break;
            case 5:
                digest = new SHA256Digest();
                break;
            default:
                digest = new SHA1Digest();
                break;
        }
        byte[] fullHash = new byte[digest.getDigestSize()];
        digest.update(i_bDataToHash, 0, i_bDataToHash.length);
        digest.doFinal(fullHash, 0);
        // The digest is truncated to i_iOutLngInByte bytes, which must not exceed the digest size
        // (16 for MD5, 20 for SHA-1, 32 for SHA-256), or arraycopy throws.
        System.arraycopy(fullHash, 0, output, 0, i_iOutLngInByte);
        return output;
    }

    public static String VDS_szHash(String i_szToHash, int i_iHashAlgoType, int i_iOutLngHex) {
        // Asks for i_iOutLngHex/2 bytes, so an odd hex length rounds down.
        return VDS_Utils.BytesToHexString(VDS_bHash(i_szToHash, i_iHashAlgoType, i_iOutLngHex / 2));
    }

    public static byte[] calc_HQAi_Chk(int i_iQIdx, String i_szAnswer, String i_szSlat) {
        byte[] result = new byte[17];
        // SHA-1 over the decimal index, the answer and the salt joined as one string; for example,
        // index 3 gives "3" followed by the answer.
        byte[] hash = VDS_bHash(new StringBuffer().append(i_iQIdx).append(i_szAnswer).append(i_szSlat).toString(), 4, 20);
        System.arraycopy(hash, 0, result, 0, 16);
        // The result is the first 16 hash bytes plus one mod-255 checksum of those 16 bytes, 17
        // bytes in all.
        result[16] = VDS_Checksum(hash, 16);
        return result;
    }

    public static int calcLUHNCheckSum(String i_szData) {
        i_szData.length();
        byte[] digits = VDS_Utils.DigitsToBytesLngIn0(i_szData);
        int doubleNext = 1;
        int sum = 0;
        // digits[0] holds the digit count and each following entry is a character code, so
        // subtracting 48 gives the digit value.
        for (int i = 1; i <= digits[0]; i++) {
            int digit = digits[i] - 48;
            // The first, third, fifth and so on digits from the left are doubled, minus 9 when
            // above 9; for example, "59" gives 1 + 9 = 10.
            if (doubleNext != 0) {
                digit <<= 1;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleNext = doubleNext != 0 ? 0 : 1;
        }
        // Returns the sum modulo 32, not a single check digit.
        return sum % 32;
    }

    public static byte[] decrypt(byte mechanism, byte[] key, byte[] iv, byte[] dataIn) {
        validateInput(mechanism, key, dataIn);
        return runCipher(false, mechanism, key, iv, dataIn);
    }

    public static byte[] deriveMKInSV(byte[] i_bSV, String i_szKey) {
        // The first 8 bytes of the key string's SHA-256 hash get DES odd parity, where each byte's
        // low bit is adjusted so the byte has an odd number of one bits.
        byte[] hash = VDS_bHash(i_szKey, 5, 8);
        DESParameters.setOddParity(hash);
        // Writes into the caller's array at indexes 5 to 12 and returns that same array, so i_bSV
        // needs at least 13 bytes.
        System.arraycopy(hash, 0, i_bSV, 5, 8);
        return i_bSV;
    }

    public static byte[] encrypt(byte mechanism, byte[] key, byte[] iv, byte[] dataIn) {
        validateInput(mechanism, key, dataIn);
        return runCipher(true, mechanism, key, iv, dataIn);
    }

    public static String sz_HashMe(String i_szToHash, int i_iMaxOutLng) {
        int hashCode = VDS_Utils.BytesToHexString_LngIn0(VDS_Utils.DigitsToBytesArrayLngIn0(i_szToHash)).hashCode();
        // The absolute value of Integer.MIN_VALUE is still negative, so that one hash code keeps
        // its minus sign.
        String num = Integer.toString(hashCode < 0 ? -hashCode : hashCode);
        if (num.length() > i_iMaxOutLng) {
            // Keeps the leading digits when the number is longer than i_iMaxOutLng.
            num = num.substring(0, i_iMaxOutLng);
        }
        return num;
    }

    public static byte[] vdsDESCipher(byte i_bMode, byte[] i_keyBytes, byte[] i_inData, byte[] i_ivBytes) {
        boolean forEncryption;
        byte mechanism;
        // Every mode uses CBC; any code other than 0, 1 or 8, including 9, decrypts with triple
        // DES.
        switch (i_bMode) {
            case 0:
                mechanism = 17;
                forEncryption = true;
                break;
            case 1:
                mechanism = 17;
                forEncryption = false;
                break;
            case 8:
                mechanism = 19;
                forEncryption = true;
                break;
            default:
                forEncryption = false;
                mechanism = 19;
                break;
        }
        // A single-DES key longer than 8 bytes is cut to its first 8 bytes; a shorter key makes
        // arraycopy throw.
        if ((i_bMode == 0 || i_bMode == 1) && i_keyBytes.length != 8) {
            byte[] shortKey = new byte[8];
            System.arraycopy(i_keyBytes, 0, shortKey, 0, shortKey.length);
            i_keyBytes = shortKey;
        }
        // validateInput is not called here, so callers must supply whole 8-byte blocks and a valid
        // triple-DES key themselves.
        return runCipher(forEncryption, mechanism, i_keyBytes, i_ivBytes, i_inData);
    }
}
