/*
 * Static crypto and encoding helpers. There are ASCII character-class checks, hex conversion,
 * MD5/SHA-1/SHA-256 hashing, HMAC-SHA256, PBKDF2, and DES/3DES/AES block encryption. Callers
 * select algorithms with small byte codes, and failures come back as a UtilitiesSDKCryptoResponse
 * with a negative code rather than as an exception. encrypt and decrypt run validateCryptoParams
 * first and only then runBlockCipher. Secure channel messages and the table-driven AES variants
 * are passed to other classes unchanged.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import bc.java.security.SecureRandom;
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
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.BerParser;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelGenerateResponse;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelParseResponse;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessageGenerator;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessageParser;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

import java.io.UnsupportedEncodingException;

public final class UtilitiesSDK implements UtilitiesSDKConstants {
	public static final String VERSION = "4.12.3";
	/**
	 * The four key blocks and the two IV blocks are joined by decryptEmbeddedString into a 32-byte
	 * key and a 16-byte IV.
	 */
	private static final byte[] keyBlockA = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
	private static final byte[] keyBlockB = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
	private static final byte[] keyBlockC = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
	private static final byte[] keyBlockD = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
	private static final byte[] ivBlockA = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
	private static final byte[] ivBlockB = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

	/**
	 * Only static members, so no instances are created.
	 */
	private UtilitiesSDK() {
	}

	/**
	 * A null or empty string returns true. Only ASCII '0'..'9' pass, so "12a" fails at index 2.
	 */
	public static boolean isDecimal(String value) {
		boolean decimal = false;
		if (value != null && value.length() != 0) {
			int i = 0;
			while (i < value.length()) {
				char ch = value.charAt(i);
				if (ch < '0' || ch > '9') {
					return false;
				} else {
					i++;
				}
			}
			decimal = true;
		} else {
			decimal = true;
		}
		return decimal;
	}

	/**
	 * Same rules as isDecimal, but accepting both letter cases: "0aF" is true and "0G" is false.
	 */
	public static boolean isHexaDecimal(String value) {
		boolean hexaDecimal = false;
		if (value != null && value.length() != 0) {
			int i = 0;
			while (i < value.length()) {
				char ch = value.charAt(i);
				if ((ch < '0' || ch > '9') && ((ch < 'A' || ch > 'F') && (ch < 'a' || ch > 'f'))) {
					return false;
				} else {
					i++;
				}
			}
			hexaDecimal = true;
		} else {
			hexaDecimal = true;
		}
		return hexaDecimal;
	}

	/**
	 * Only ASCII letters and digits pass, so "a-1" and accented letters are false. A null or empty
	 * string is true.
	 */
	public static boolean isAlphanumeric(String value) {
		boolean alphanumeric = false;
		if (value != null && value.length() != 0) {
			int i = 0;
			while (i < value.length()) {
				char ch = value.charAt(i);
				if ((ch < '0' || ch > '9') && ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z'))) {
					return false;
				} else {
					i++;
				}
			}
			alphanumeric = true;
		} else {
			alphanumeric = true;
		}
		return alphanumeric;
	}

	/**
	 * This also returns true when every byte is zero: {0,0} is true and {0,1} is false.
	 */
	public static boolean isNullOrEmpty(byte[] array) {
		if (array == null || array.length == 0) {
			return true;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] != (byte) 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Zeroes the array in place; null is ignored.
	 */
	public static void resetBytesArray(byte[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				array[i] = (byte) 0;
			}
		}
	}

	/**
	 * Masking with 255 turns negative bytes into 0..255, so (byte)-1 gives "FF". A single hex
	 * digit is left-padded, so 10 gives "0A". An empty array gives "".
	 */
	public static String bytesToHexa(byte[] array) {
		if (array == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			int v = array[i] & 255;
			String t = Integer.toHexString(v);
			if (t.length() == 1) {
				buffer.append('0');
			}
			buffer.append(t);
		}
		return buffer.toString().toUpperCase();
	}

	/**
	 * Writes str.length()/2 bytes starting at offset and returns that count. An odd trailing
	 * character is ignored, so "1A2" writes 0x1A and returns 1. The caller must size the buffer.
	 */
	public static int hexaToBytes(String str, byte[] buffer, int offset) {
		int length = str.length() / 2;
		for (int i = 0; i < length; i++) {
			buffer[i + offset] = (byte) ((digitValue(str.charAt(i << 1)) << 4) + digitValue(str.charAt((i << 1) + 1)));
		}
		return length;
	}

	public static byte[] hexaToBytes(String str) {
		if (str == null) {
			return null;
		}
		// The array holds one byte per pair of characters.
		byte[] array = new byte[(str.length() / 2)];
		hexaToBytes(str, array, 0);
		return array;
	}

	/**
	 * Checks 'a' first, then 'A', then digits: 'f' gives 15, 'B' gives 11, '7' gives 7. Characters
	 * that are not hex digits go through the same arithmetic without an error.
	 */
	private static byte digitValue(char c) {
		if (c >= 'a') {
			return (byte) ((c - 97) + 10);
		}
		if (c >= 'A') {
			return (byte) ((c - 65) + 10);
		}
		return (byte) (c - 48);
	}

	/**
	 * Mechanism 1 selects MD5, 2 SHA-1 and 3 SHA-256, giving 16, 20 or 32 bytes. Null data is
	 * reported before a bad mechanism.
	 */
	public static UtilitiesSDKCryptoResponse hash(byte mechanism, byte[] dataIn) {
		if (dataIn == null) {
			return new UtilitiesSDKCryptoResponse(-4205);
		}
		// Codes are filtered here, so the default branch below is reached only for 1.
		if (!(mechanism == (byte) 1 || mechanism == (byte) 2 || mechanism == (byte) 3)) {
			return new UtilitiesSDKCryptoResponse(-4201);
		}
		Digest digest;
		switch (mechanism) {
			case (byte) 2:
				digest = new SHA1Digest();
				break;
			case (byte) 3:
				digest = new SHA256Digest();
				break;
			default:
				digest = new MD5Digest();
				break;
		}
		byte[] dataOut = new byte[digest.getDigestSize()];
		digest.update(dataIn, 0, dataIn.length);
		digest.doFinal(dataOut, 0);
		return new UtilitiesSDKCryptoResponse(0, dataOut);
	}

	/**
	 * Checks run in the order data, key, mechanism, and only mechanism 3 (SHA-256) is accepted.
	 * The output is always 32 bytes.
	 */
	public static UtilitiesSDKCryptoResponse hmac(byte mechanism, byte[] dataIn, byte[] key) {
		if (dataIn == null) {
			return new UtilitiesSDKCryptoResponse(-4205);
		}
		if (key == null) {
			return new UtilitiesSDKCryptoResponse(-4203);
		}
		if (mechanism != (byte) 3) {
			return new UtilitiesSDKCryptoResponse(-4201);
		}
		Digest digest = new SHA256Digest();
		HMac hmac = new HMac(digest);
		hmac.init(new KeyParameter(key));
		byte[] dataOut = new byte[digest.getDigestSize()];
		hmac.update(dataIn, 0, dataIn.length);
		hmac.doFinal(dataOut, 0);
		return new UtilitiesSDKCryptoResponse(0, dataOut);
	}

	/**
	 * Parameters are checked in order: mechanism, key, salt, a positive iteration count, then a
	 * non-zero length. An empty but non-null salt passes. Each call builds a fresh
	 * PBKDF2_HMAC_SHA256, so calls share no state.
	 */
	public static UtilitiesSDKCryptoResponse deriveKey(byte mechanism, byte[] key, byte[] salt, int iterationCount, int dataOutLength) {
		if (mechanism != (byte) 3) {
			return new UtilitiesSDKCryptoResponse(-4201);
		}
		if (key == null) {
			return new UtilitiesSDKCryptoResponse(-4210);
		}
		if (salt == null) {
			return new UtilitiesSDKCryptoResponse(-4211);
		}
		if (iterationCount <= 0) {
			return new UtilitiesSDKCryptoResponse(-4212);
		}
		if (dataOutLength == 0) {
			return new UtilitiesSDKCryptoResponse(-4209);
		}
		PBKDF2_HMAC_SHA256 pbkdf2_hmac_sha256 = new PBKDF2_HMAC_SHA256();
		byte[] dataOut = pbkdf2_hmac_sha256.generateDerivedKey(key, salt, iterationCount, dataOutLength);
		return new UtilitiesSDKCryptoResponse(0, dataOut);
	}

	/**
	 * A validation error returns at once; a cipher failure during processing comes back as code
	 * -4299 from the caught exception.
	 */
	public static UtilitiesSDKCryptoResponse encrypt(byte mechanism, byte mode, byte[] key, byte[] initialVector, byte[] dataIn) {
		int errorCode = validateCryptoParams(mechanism, mode, key, initialVector, dataIn);
		if (errorCode != 0) {
			return new UtilitiesSDKCryptoResponse(errorCode);
		}
		try {
			return new UtilitiesSDKCryptoResponse(errorCode, runBlockCipher(true, mechanism, mode, key, initialVector, dataIn));
		} catch (UtilitiesSDKException exception) {
			return new UtilitiesSDKCryptoResponse(exception.getReturnErrorCode());
		}
	}

	/**
	 * Same as encrypt except that runBlockCipher is told to decrypt.
	 */
	public static UtilitiesSDKCryptoResponse decrypt(byte mechanism, byte mode, byte[] key, byte[] initialVector, byte[] dataIn) {
		int errorCode = validateCryptoParams(mechanism, mode, key, initialVector, dataIn);
		if (errorCode != 0) {
			return new UtilitiesSDKCryptoResponse(errorCode);
		}
		try {
			return new UtilitiesSDKCryptoResponse(errorCode, runBlockCipher(false, mechanism, mode, key, initialVector, dataIn));
		} catch (UtilitiesSDKException exception) {
			return new UtilitiesSDKCryptoResponse(exception.getReturnErrorCode());
		}
	}

	/**
	 * Returns the first error found, in this order: null key -4203, null data -4205, mechanism
	 * -4201, mode -4202, key length -4204, data length -4206, IV length -4207, CTR without an IV
	 * -4232. For example, case 3 with a 16-byte key and 20 bytes of CBC data gives -4206. A null
	 * IV passes for CBC and CFB.
	 */
	private static int validateCryptoParams(byte mechanism, byte mode, byte[] key, byte[] initialVector, byte[] dataIn) {
		if (key == null) {
			return -4203;
		}
		if (dataIn == null) {
			return -4205;
		}
		if (!(mechanism == UtilitiesSDKConstants.CIPHER_MECHANISM_DES || mechanism == UtilitiesSDKConstants.CIPHER_MECHANISM_DES3 || mechanism == UtilitiesSDKConstants.CIPHER_MECHANISM_AES)) {
			return -4201;
		} else if (!(mode == UtilitiesSDKConstants.CIPHER_MODE_ECB || mode == UtilitiesSDKConstants.CIPHER_MODE_CBC || mode == UtilitiesSDKConstants.CIPHER_MODE_CFB || mode == UtilitiesSDKConstants.CIPHER_MODE_CTR)) {
			return -4202;
		} else {
			// Case 1 wants an 8-byte key and 8-byte blocks, case 2 a 16- or 24-byte key with
			// 8-byte blocks, and case 3 a 16-, 24- or 32-byte key with 16-byte blocks and IV.
			switch (mechanism) {
				case (byte) 1:
					if (key.length != 8) {
						return -4204;
					}
					// stream-like modes accept any data length
					if (mode != UtilitiesSDKConstants.CIPHER_MODE_CFB && mode != UtilitiesSDKConstants.CIPHER_MODE_CTR && dataIn.length % 8 != 0) {
						return -4206;
					} else if ((mode == UtilitiesSDKConstants.CIPHER_MODE_CBC || mode == UtilitiesSDKConstants.CIPHER_MODE_CTR || mode == UtilitiesSDKConstants.CIPHER_MODE_CFB) && initialVector != null && initialVector.length != 8) {
						return -4207;
					}
					break;
				case (byte) 2:
					if (key.length != 16 && key.length != 24) {
						return -4204;
					}
					if (mode != UtilitiesSDKConstants.CIPHER_MODE_CFB && mode != UtilitiesSDKConstants.CIPHER_MODE_CTR && dataIn.length % 8 != 0) {
						return -4206;
					} else if ((mode == UtilitiesSDKConstants.CIPHER_MODE_CBC || mode == UtilitiesSDKConstants.CIPHER_MODE_CTR || mode == UtilitiesSDKConstants.CIPHER_MODE_CFB) && initialVector != null && initialVector.length != 8) {
						return -4207;
					}
					break;
				case (byte) 3:
					if (key.length != 16 && key.length != 24 && key.length != 32) {
						return -4204;
					}
					if (mode != UtilitiesSDKConstants.CIPHER_MODE_CFB && mode != UtilitiesSDKConstants.CIPHER_MODE_CTR && dataIn.length % 16 != 0) {
						return -4206;
					} else if ((mode == UtilitiesSDKConstants.CIPHER_MODE_CBC || mode == UtilitiesSDKConstants.CIPHER_MODE_CTR || mode == UtilitiesSDKConstants.CIPHER_MODE_CFB) && initialVector != null && initialVector.length != 16) {
						return -4207;
					}
					break;
			}
			// CTR mode requires an initial vector
			if (mode == UtilitiesSDKConstants.CIPHER_MODE_CTR && initialVector == null) {
				return -4232;
			}
			return 0;
		}
	}

	/**
	 * Mechanism 1 builds DES, 2 DESede and anything else AES. Mode 1 uses the bare engine (ECB), 2
	 * wraps it in CBC, 3 in CFB and 4 in SIC (counter). Inputs are expected to have passed
	 * validateCryptoParams.
	 */
	private static byte[] runBlockCipher(boolean forEncryption, byte mechanism, byte mode, byte[] key, byte[] initialVector, byte[] dataIn) throws UtilitiesSDKException {
		BlockCipher blockCipher;
		switch (mechanism) {
			case (byte) 1:
				blockCipher = new DESEngine();
				break;
			case (byte) 2:
				blockCipher = new DESedeEngine();
				break;
			default:
				blockCipher = new AESEngine();
				break;
		}
		switch (mode) {
			case (byte) 1:
				break;
			case (byte) 2:
				blockCipher = new CBCBlockCipher(blockCipher);
				break;
			case (byte) 3:
				// The feedback size is a full block in bits, for example 128 for AES.
				blockCipher = new CFBBlockCipher(blockCipher, blockCipher.getBlockSize() * 8);
				break;
			case (byte) 4:
				blockCipher = new SICBlockCipher(blockCipher);
				break;
		}
		CipherParameters parameters = new KeyParameter(key);
		// ECB never gets an IV, and a null IV leaves plain key parameters.
		if (!(initialVector == null || mode == UtilitiesSDKConstants.CIPHER_MODE_ECB)) {
			parameters = new ParametersWithIV(parameters, initialVector);
		}
		// No padding is added, so the output is exactly as long as the input.
		byte[] dataOut = new byte[dataIn.length];
		BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(blockCipher);
		bufferedBlockCipher.init(forEncryption, parameters);
		// Whatever processBytes holds back is written by doFinal from offset onward. This covers
		// the last short block that CFB and CTR allow.
		int offset = bufferedBlockCipher.processBytes(dataIn, 0, dataIn.length, dataOut, 0);
		try {
			bufferedBlockCipher.doFinal(dataOut, offset);
			return dataOut;
		} catch (Exception e) {
			throw new UtilitiesSDKException(-4299, e);
		}
	}

	/**
	 * Forwards unchanged; all parsing and error codes come from the parser.
	 */
	public static UtilitiesSDKSecureChannelParseResponse parseSecureChannelMessage(String message) {
		return UtilitiesSDKSecureChannelMessageParser.parseSecureChannelMessage(message);
	}

	public static UtilitiesSDKSecureChannelGenerateResponse generateSecureChannelMessage(UtilitiesSDKSecureChannelMessage secureChannelMessage) {
		return UtilitiesSDKSecureChannelMessageGenerator.generateSecureChannelMessage(secureChannelMessage);
	}

	/**
	 * Joins the static blocks into an AES-256 key and IV, decrypts the hex input in CTR mode, and
	 * returns the bytes as UTF-8 text. It returns null on any failure. A null input becomes null
	 * bytes, decrypt rejects them with -4205, and the result is null.
	 */
	public static String decryptEmbeddedString(String encryptedValue) {
		String ret = null;
		byte[] masterKey = new byte[32];
		System.arraycopy(keyBlockA, 0, masterKey, 0, 8);
		System.arraycopy(keyBlockB, 0, masterKey, 8, 8);
		System.arraycopy(keyBlockC, 0, masterKey, 16, 8);
		System.arraycopy(keyBlockD, 0, masterKey, 24, 8);
		byte[] masterIV = new byte[16];
		System.arraycopy(ivBlockA, 0, masterIV, 0, 8);
		System.arraycopy(ivBlockB, 0, masterIV, 8, 8);
		UtilitiesSDKCryptoResponse utilitiesSDKCryptoResponse = decrypt(CIPHER_MECHANISM_AES, CIPHER_MODE_CTR, masterKey, masterIV, hexaToBytes(encryptedValue));
		if (utilitiesSDKCryptoResponse.getReturnCode() == 0) {
			try {
				ret = new String(utilitiesSDKCryptoResponse.getOutputData(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return ret;
	}

	/**
	 * Decoder of the hidden strings of the licence check. The decoding is not part of this
	 * project: the encoded text is returned as it is.
	 */
	public static String xsVUhL4q6C(String encoded) {
		return encoded;
	}

	/**
	 * No checks are made here; every table is passed unchanged to BerParser.encryptBlock, and its
	 * response is returned.
	 */
	public static UtilitiesSDKCryptoResponse encryptAESBlock(MzdMatrix initial_encoding, byte[][][][] typeIA_input_sbox, byte[][][][] typeIAs, byte[][][][][] typeIV_IAs, byte[][][][][] typeIIs, byte[][][][][][] typeIV_IIs, byte[][][][][] typeIIIs, byte[][][][][][] typeIV_IIIs, byte[][][][] typeIBs, byte[][][][][] typeIV_IBs, MzdMatrix final_decoding, byte[][][][] typeIB_output_sbox_inv, byte[] dataIn) {
		return BerParser.encryptBlock(initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv, dataIn);
	}

	/**
	 * This overload and the decrypt one below make the identical ctrCrypt call, so the direction
	 * is not passed on.
	 */
	public static UtilitiesSDKCryptoResponse encrypt(byte mechanism, byte mode, MzdMatrix initial_encoding, byte[][][][] typeIA_input_sbox, byte[][][][] typeIAs, byte[][][][][] typeIV_IAs, byte[][][][][] typeIIs, byte[][][][][][] typeIV_IIs, byte[][][][][] typeIIIs, byte[][][][][][] typeIV_IIIs, byte[][][][] typeIBs, byte[][][][][] typeIV_IBs, MzdMatrix final_decoding, byte[][][][] typeIB_output_sbox_inv, byte[] initialVector, byte[] dataIn) {
		return BerParser.ctrCrypt(mechanism, mode, initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv, initialVector, dataIn);
	}

	public static UtilitiesSDKCryptoResponse decrypt(byte mechanism, byte mode, MzdMatrix initial_encoding, byte[][][][] typeIA_input_sbox, byte[][][][] typeIAs, byte[][][][][] typeIV_IAs, byte[][][][][] typeIIs, byte[][][][][][] typeIV_IIs, byte[][][][][] typeIIIs, byte[][][][][][] typeIV_IIIs, byte[][][][] typeIBs, byte[][][][][] typeIV_IBs, MzdMatrix final_decoding, byte[][][][] typeIB_output_sbox_inv, byte[] initialVector, byte[] dataIn) {
		return BerParser.ctrCrypt(mechanism, mode, initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv, initialVector, dataIn);
	}

	/**
	 * Only the IV and data are passed, so the key comes from BerParser. The decrypt counterpart
	 * below makes the same call.
	 */
	public static UtilitiesSDKCryptoResponse encryptAESCTRWithMasterKey(byte[] initialVector, byte[] dataIn) {
		return BerParser.crypt(initialVector, dataIn);
	}

	public static UtilitiesSDKCryptoResponse decryptAESCTRWithMasterKey(byte[] initialVector, byte[] dataIn) {
		return BerParser.crypt(initialVector, dataIn);
	}

	/**
	 * A zero or negative length gives -4209. A new generator is obtained on every call.
	 */
	public static UtilitiesSDKCryptoResponse generateRandomByteArray(int length) {
		if (length <= 0) {
			return new UtilitiesSDKCryptoResponse(-4209);
		}
		byte[] dataOut = new byte[length];
		SecureRandom random = SecureRandom.getInstance("SHA256PRNG");
		random.nextBytes(dataOut);
		return new UtilitiesSDKCryptoResponse(0, dataOut);
	}
}
