/*
 * Wraps DigipassSDK to activate a software token, derive a code from it and generate one-time
 * passwords, passing token state between calls as hex strings. activateOnline returns hex static
 * and dynamic vectors, and getOTP takes them back in through toByteArray; toHexString and
 * toByteArray both use two hex digits per byte. Failures show as a null map from activateOnline or
 * as an "error" key from getDerivationCode and getOTP.
 */
package com.wellato.bogotaMobileBank;

import com.cyvevex.digipass.sdk.DigipassSDK;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.responses.GenerateDerivationCodeResponse;
import com.cyvevex.digipass.sdk.responses.GenerationResponse;

import java.util.Hashtable;

public class Vasco {

	public static String test(){

		return "exito con el ffi";
	}

	/**
	 * Activates the token and returns a map holding dynamicVector, staticVector,
	 * platformFingerprint and derivationCode, or null when activation or derivation fails.
	 */
	public static Hashtable<String, String> activateOnline(String xfad, String activationPassword, String password, String platformFingerprint) {		

		String challenge = null, xerc = null;

		byte[] dynamicVector = null, staticVector;

		long timeDrift = 35;

		Hashtable<String, String> datos = new Hashtable<String, String>();

		Hashtable<String, String> datosDerivationCode = new Hashtable<String, String>();

		String derivationCode = "0000000000000000";

		ActivationResponse activateResponse = DigipassSDK.activateOnlineWithFingerprint(xfad, xerc, activationPassword, null,
				password, platformFingerprint, dynamicVector);

		if (activateResponse.getReturnCode() != 0) {
			System.out.println("ERROR : "
					+ DigipassSDK.getMessageForReturnCode(activateResponse.getReturnCode()));
			datos = null;
		} else {
			staticVector = activateResponse.getStaticVector();
			dynamicVector = activateResponse.getDynamicVector();

			String svs = toHexString(staticVector);
			String dvs = toHexString(dynamicVector);

			// With a fingerprint, the dynamic vector returned by derivation replaces the one from
			// activation in the result.
			if (platformFingerprint != null) {
				// Code derivation needed
				datosDerivationCode = getDerivationCode(staticVector, dynamicVector, password, timeDrift, platformFingerprint, challenge);

				// If derivation fails, the map holds only "error", and activation is reported as
				// failed by returning null.
				if (datosDerivationCode.containsKey("error")) {
					return null;
				}
				derivationCode = datosDerivationCode.get("derivationCode");
				dvs = datosDerivationCode.get("dynamicVector");
			} 		
			else {
				// Hashtable rejects null values, so a missing fingerprint is stored as an empty
				// string and the default derivation code is kept.
				platformFingerprint = "";
			}

			datos.put("dynamicVector", dvs);
			datos.put("staticVector", svs);
			datos.put("platformFingerprint", platformFingerprint);
			datos.put("derivationCode", derivationCode);
		}

		return datos;
	}

	/**
	 * Returns either a single "error" entry or both "derivationCode" and a hex "dynamicVector", so
	 * callers test for "error" first.
	 */
	public static Hashtable<String, String> getDerivationCode(byte[] staticVectorBytes, byte[] dynamicVectorBytes, String password, long timeDrift,String platformFingerprint,String challenge) {

		Hashtable<String, String> datosDerivationCode = new Hashtable<String, String>();
		GenerateDerivationCodeResponse response = DigipassSDK
				.generateDerivationCode(staticVectorBytes, dynamicVectorBytes,
						password, timeDrift, 1, platformFingerprint,
						challenge);

		if (response.getReturnCode() != 0) {
			System.out.println("The derivation code generation has FAILED - [ "
					+ response.getReturnCode() + ": "
					+ DigipassSDK.getMessageForReturnCode(response.getReturnCode()) + " ]");

			datosDerivationCode.put("error", "The derivation code generation has FAILED - [ "
					+ response.getReturnCode() + ": "
					+ DigipassSDK.getMessageForReturnCode(response.getReturnCode()) + " ]");

			return datosDerivationCode;
		} else {

			String dvs = toHexString(response.getDynamicVector());

			datosDerivationCode.put("derivationCode", response.getDerivationCode());
			datosDerivationCode.put("dynamicVector", dvs);

			return datosDerivationCode;
		}

	}

	/**
	 * Hex vectors come in from a previous call. On success the updated dynamic vector is returned
	 * in the same hex form, together with "otp" and "hostCode"; otherwise only "error" is set.
	 */
	public static Hashtable<String, String> getOTP(String staticVectorString,String dynamicVectorString,String pinDP, String fngDP) {

		long timeDrift = 35;

		Hashtable<String, String> datos = new Hashtable<String, String>();

		byte[] staticVector = toByteArray(staticVectorString);
		byte[] dynamicVector = toByteArray(dynamicVectorString);

		GenerationResponse generateResponse = DigipassSDK.generateResponseOnly(staticVector, dynamicVector, pinDP,
				timeDrift, 1, fngDP);

		if (generateResponse.getReturnCode() != 0) {
			datos.put("error", DigipassSDK.getMessageForReturnCode(generateResponse.getReturnCode()));
		} else {

			String dvs = toHexString(generateResponse.getDynamicVector());

			datos.put("otp", generateResponse.getResponse());
			datos.put("hostCode", generateResponse.getHostCode());
			datos.put("dynamicVector", dvs);

		}

		return datos;
	}

	public static String toHexString(byte[] block) {

		StringBuffer buf = new StringBuffer();

		int len = block.length;

		// Setting bit 8 forces three hex digits, so dropping the first keeps a leading zero, e.g.
		// 0x0A gives 266, then "10a", then "0a".
		for (int i = 0; i < len; i++) {
			// Two lowercase hex digits per byte
			buf.append(Integer.toHexString(block[i] & 0xff | 0x100).substring(1, 3));
		}

		return buf.toString();

	}

	/**
	 * Expects an even-length string of hex digit pairs; with an odd length, reading the last pair
	 * throws StringIndexOutOfBoundsException.
	 */
	public static byte[] toByteArray(String hexString) {

		int arrayLength = hexString.length();

		byte byteArray[] = new byte[arrayLength / 2];

		byte i;

		for (int j = 0; j < hexString.length(); j += 2) {

			// Each pair is parsed as an int from 0 to 255 and then narrowed, so "ff" becomes 255
			// and then byte -1.
			i = (Integer.decode("0x" + hexString.charAt(j) + hexString.charAt(j + 1)))
					.byteValue();

			byteArray[j / 2] = i;

		}

		return byteArray;

	}

}
