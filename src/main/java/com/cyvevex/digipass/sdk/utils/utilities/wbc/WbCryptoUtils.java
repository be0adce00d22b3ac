/*
 * Provides hex decoding, HMAC-SHA256 with a fixed class-level key, and decryption through
 * UtilitiesSDK with a fixed key and IV. The methods share only those constant arrays and keep no
 * other state.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

public final class WbCryptoUtils {

	private static final byte[] hmacKey = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private static final byte[] decryptKey = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private static final byte[] decryptIv = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Returns null instead of throwing when the input is not valid hex.
	 */
	public static byte[] decodeHex(final String hex) {
		byte[] result;
		if (UtilitiesSDK.isHexaDecimal(hex)) {
			result = UtilitiesSDK.hexaToBytes(hex);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * A new HMac is made on each call, so calls share no mutable state; the result is 32 bytes.
	 */
	public static byte[] hmacSha256(final byte[] message) {
		Digest sha256 = new SHA256Digest();
		HMac hmac = new HMac(sha256);
		hmac.init(new KeyParameter(hmacKey));
		hmac.update(message, 0, message.length);
		byte[] mac = new byte[sha256.getDigestSize()];
		hmac.doFinal(mac, 0);
		return mac;
	}

	public static byte[] decrypt(final byte[] encryptedBytes) {
		// Passes the fixed key and IV with mechanism bytes 3 and 2 to UtilitiesSDK.decrypt and
		// returns only the output data of the response.
		return UtilitiesSDK.decrypt((byte) 3, (byte) 2, WbCryptoUtils.decryptKey, WbCryptoUtils.decryptIv, encryptedBytes).getOutputData();
	}
}
