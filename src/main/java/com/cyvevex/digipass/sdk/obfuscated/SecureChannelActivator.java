package com.cyvevex.digipass.sdk.obfuscated;

import org.bouncycastle.util.Arrays;

import com.cyvevex.digipass.sdk.DigipassSDKConstants;
import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.models.SessionSerializer;
import com.cyvevex.digipass.sdk.models.TagConstants;
import com.cyvevex.digipass.sdk.responses.ActivationResponse;
import com.cyvevex.digipass.sdk.responses.GenerateDerivationCodeResponse;
import com.cyvevex.digipass.sdk.responses.GenerationResponse;
import com.cyvevex.digipass.sdk.responses.MultiDeviceLicenseActivationResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelDecryptionResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

/**
 * Processes secure channel messages: activation, decryption, code generation and
 * multi-device license activation.
 */
public final class SecureChannelActivator implements DigipassSDKConstants {

	// Parts of the seed used to compute the diversification key
	private static final byte[] seedPart1 = {0x00, 0x00, 0x00, 0x00};
	/**
	 * The four seed parts are concatenated in order into the 16-byte activation seed in
	 * activateMultiDeviceLicense, so each must stay exactly 4 bytes.
	 */
	private static final byte[] seedPart2 = {0x00, 0x00, 0x00, 0x00};
	private static final byte[] seedPart3 = {0x00, 0x00, 0x00, 0x00};
	private static final byte[] seedPart4 = {0x00, 0x00, 0x00, 0x00};

	/**
	 * Decrypts secure channel messages that are encrypted.
	 * Activation and multi-device license activation messages are rejected.
	 * 
	 * @param staticVector Static information formatted into a byte array.
	 * @param dynamicVector Dynamic information formatted into a byte array.
	 * @param packet The secure channel message to use.
	 * @param userID The application user ID.
	 * @return The response holding the clear body of the secure channel message.
	 */
	public static SecureChannelDecryptionResponse decryptSecureChannel(byte[] staticVector, 
			byte[] dynamicVector, SecureChannelMessage packet, String userID) {
		try {
			// A null packet is let through here so that validateSession reports it as -4067
			// instead of a type error.
			if (packet != null && (packet.messageType == 0 || 
				packet.messageType == 1)) {
				throw new DigipassException(-4070);
			}
			
			// Prepare the session
			DigipassDevice dpd = prepareSession(staticVector, dynamicVector, packet, userID, true);
			
			// The session is usable only if the device reports itself operational after the keys
			// were unwrapped and the packet was authenticated.
			if (!dpd.isOperational()) {
				throw new DigipassException(-4031);
			}
			
			// Return decrypted body
			SecureChannelDecryptionResponse response = new SecureChannelDecryptionResponse(0, packet.body);
			
			// Clear secrets from memory
			dpd.clearSecrets();
			
			return response;
		}
		catch (DigipassException e) {
			return new SecureChannelDecryptionResponse(e.getErrorCode());
		}
		catch (Exception e) {
			Logger.logError("Unknown error", e);
			return new SecureChannelDecryptionResponse(-4999, e);
		}
	}
	
	/**
	 * Generates a response code to confirm a keypad or activation command.
	 * 
	 * @param staticVector Static information formatted into a byte array.
	 * @param dynamicVector Dynamic information formatted into a byte array.
	 * @param packet The secure channel message to use.
	 * @param activationCode Activation code.
	 * @param platformCode Platform code.
	 * @param extendedPlatformCode <code>true</code> if the given platform code is extended.
	 * @param timestamp Timestamp of the code.
	 * @param length Length of the response code.
	 * @param userID User ID that was used to activate the application. The user ID is mandatory.
	 * @return The generation response.
	 */
	public static GenerationResponse generateCode(byte[] staticVector, byte[] dynamicVector, 
			SecureChannelMessage packet, String activationCode, byte[] platformCode, 
			boolean extendedPlatformCode, long timestamp, int length, String userID) {
		// Only keypad (type 3) and activation (type 1) messages may be confirmed; all other types
		// give -4070.
		try {
			// Validate the session
			validateSession(staticVector, dynamicVector, packet, userID);

			// Verify messageType
			if (packet.messageType == 3 
				|| packet.messageType == 1) {
				// messageType is correct, continue
			}
			else {
				throw new DigipassException(-4070);
			}
			
			// Hash the raw data
			String bodyString = packet.rawData;
			// The hash covers the whole raw message, authentication tag included, not just the
			// body.
			byte[] body = UtilitiesSDK.hexaToBytes(bodyString);
			
			UtilitiesSDKCryptoResponse hashResponse = UtilitiesSDK.hash((byte) 3, body);
			if (hashResponse.getReturnCode() != 0) {
				throw new Exception("UtilitiesSDK: " + hashResponse.getReturnCode());
			}
			byte[] bodyHashedBytes = hashResponse.getOutputData();
			
			// Split the hash into four 8-byte challenges in hex form
			String[] cryInput = {null, null, null, null};
			byte tempBuffer[] = new byte[8];
			for (int i = 0; i < cryInput.length; i++) {
				// Offsets 0, 8, 16 and 24 are read, so the hash output must be at least 32 bytes
				// long.
				System.arraycopy(bodyHashedBytes, i << 3, tempBuffer, 0, 8);
				cryInput[i] = UtilitiesSDK.bytesToHexa(tempBuffer);
			}
			
			// The four hex challenges are passed as the input of the code generation.
			GenerationResponse cryResponse = CodeGenerator.generate(staticVector, dynamicVector, timestamp, length, 
					activationCode, platformCode, extendedPlatformCode, null, false, cryInput, true, userID, null, false);
			
			return cryResponse;
		}
		catch (DigipassException e) {
			return new GenerationResponse(e.getErrorCode());
		}
		catch (Exception e) {
			Logger.logError("Unknown error", e);
			return new GenerationResponse(-4999, e);
		}
	}
	

	
	/**
	 * Activates the application based on the contents of the secure channel command.
	 * 
	 * @param staticVector Static information formatted into a byte array.
	 * @param dynamicVector Dynamic information formatted into a byte array.
	 * @param packet Secure Channel command.
	 * @param activationCode Activation code entered by the user.
	 * @param masterKey The master key used to activate the application.
	 * @param unlockingSupport <code>true</code> if unlocking is supported.
	 * @param userID The application user ID.
	 * @return The activation response holding the activated Digipass.
	 */
	public static ActivationResponse activate(byte[] staticVector, 
			byte[] dynamicVector, SecureChannelMessage packet, String activationCode, 
			byte[] masterKey, boolean unlockingSupport, String userID) {
		try {
			// Only activation messages (type 1) are accepted; a null packet is reported by
			// validateSession as -4067.
			if (packet != null && packet.messageType != 1) {
				throw new DigipassException(-4070);
			}
			
			// Prepare session
			DigipassDevice dpd = prepareSession(staticVector, dynamicVector, packet, userID, false);
			
			// Check that session was opened successfully
			if (dpd.state.phase != 4) {
				throw new DigipassException(-4031);
			}
			
			// Extract plaintext fields
			ActivationFields fields = new ActivationFields();
			// Body layout: byte 0 is the body type, the check value starts at offset 1, the
			// counter is at offset 5 and the vector starts at offset 6. For body type 0, the
			// option is at offset 22 and the extra data starts at offset 23. A body shorter than
			// these offsets throws and is reported as -4999.
			byte[] body = UtilitiesSDK.hexaToBytes(packet.body);
			byte bodyType = body[0];
			System.arraycopy(body, 1, fields.checkValue, 0, fields.checkValue.length);
			fields.counter = body[5];
			System.arraycopy(body, 6, fields.vector, 0, fields.vector.length);
			if (bodyType == 0) {
				fields.hasExtra = true;
				fields.option = body[22];
				System.arraycopy(body, 23, fields.extra, 0, fields.extra.length);
			}

			// Verify check value
			byte[] checkValue = DigipassDevice.computeDeviceCode(dpd, dpd.defaultApplication, userID, false);
			// A mismatch means the message was built for another application state, and activation
			// stops before any key is unwrapped.
			if (!Arrays.areEqual(checkValue, fields.checkValue)) {
				throw new DigipassException(-4077);
			}
			
			// Decrypt session key
			byte[] sessionKeyWrapperKey = deriveSessionKey(dpd, userID);
			// The session key must be unwrapped before it decrypts the vector and the extra data
			// below. It is cleared only after both have been used.
			dpd.state.sessionKey = cryptWithCipher(false, sessionKeyWrapperKey, dpd.state.wrappedKey, (byte) 2);
			
			// Create master key
			KeyDerivation.Result mResponse = DigipassDevice.deriveStorageKey(dpd, activationCode, masterKey, unlockingSupport, userID);
			if (mResponse.getReturnCode() != 0) {
				throw new DigipassException(mResponse.getReturnCode());
			}
			byte[] masterKeyBytes = mResponse.key;
			
			// Decrypt response value and encrypt it with the master key
			dpd.state.responseKey = cryptWithCipher(false, dpd.state.sessionKey, fields.vector, (byte) 1);
			
			// The response key is stored only in the form encrypted under the master key, and both
			// clear copies are wiped right after.
			dpd.state.verifier = cryptWithCipher(true, masterKeyBytes, dpd.state.responseKey, (byte) 2);
			UtilitiesSDK.resetBytesArray(masterKeyBytes);
			UtilitiesSDK.resetBytesArray(dpd.state.responseKey);
			
			// Check and encrypt unlocking key
			dpd.state.hasSecondaryKeys = fields.hasExtra;
			// Secondary keys exist only when the body type was 0. Without them, later
			// decryptSecureChannel calls fail with -4079.
			if (dpd.state.hasSecondaryKeys) {
				dpd.state.secondaryKey = cryptWithCipher(false, dpd.state.sessionKey, fields.extra, (byte) 1);
				dpd.state.secondaryWrapped = cryptWithCipher(true, sessionKeyWrapperKey, dpd.state.secondaryKey, (byte) 2);
				UtilitiesSDK.resetBytesArray(dpd.state.secondaryKey);
			}
			
			UtilitiesSDK.resetBytesArray(sessionKeyWrapperKey);
			UtilitiesSDK.resetBytesArray(dpd.state.sessionKey);
			
			// Update the state
			dpd.state.phase = 1;
			dpd.state.eventCounter = fields.counter;
			dpd.state.option = fields.option;
			dpd.state.kind = dpd.info.kind;
			// A null or empty activation code is recorded as not using an activation code.
			dpd.state.usesActivationCode = !UtilitiesSDK.isNullOrEmpty(activationCode);
			
			// Serialize the Digipass
			byte[] dbField = SessionSerializer.serialize(dpd);
			ActivationResponse response = new ActivationResponse(0, dpd.state.phase,
					dbField, 0);
			response.setStaticVector(staticVector);

			// Clear secrets from memory
			dpd.clearSecrets();

			return response;
		}
		catch (DigipassException e) {
			return new ActivationResponse(e.getErrorCode());
		}
		catch (Exception e) {
			Logger.logError("Unknown error", e);
			return new ActivationResponse(-4999, e);
		}
	}
	
	/**
	 * Activates multi-device license. The command is read from the <tt>body</tt> field of the 
	 * secure channel message.
	 *
	 * @param packet The secure channel message to use.
	 * @param activationCode Activation key (hex).
	 * @param userID User ID.
	 * @param platformCode Platform code, between 0 and 2.
	 * @param timestamp Timestamp of the generated value.
	 * @return Multi-device license activation response holding the master key, the dynamic vector
	 * and the derivation code.
	 */
	public static MultiDeviceLicenseActivationResponse activateMultiDeviceLicense(SecureChannelMessage packet,
			String activationCode, String userID, byte platformCode, long timestamp) {
		try {
			// Check packet is not null and has the right type
			if (packet == null) {
				// Unlike the other entry points, a null packet is checked here because this path
				// does not go through validateSession.
				throw new DigipassException(-4067);
			}
			if (packet.messageType != 0) {
				throw new DigipassException(-4070);
			}

			// Verify platform code
			if (platformCode < 0 || platformCode > 2) {
				throw new DigipassException(-4072);
			}
			
			SessionFields fields = new SessionFields();
			
			byte[] body = UtilitiesSDK.hexaToBytes(packet.body);
			
			// Extract fields
			byte masterKeyType = body[0];
			// Body layout: byte 0 is the master key type, the vector starts at offset 17, the
			// check bytes start at offset 36 and the key material starts at offset 39. A body
			// shorter than 39 bytes with type 1 or 2 gives a negative array size, which is
			// reported as -4999.
			System.arraycopy(body, 17, fields.vector, 0, fields.vector.length);
			System.arraycopy(body, 36, fields.check, 0, fields.check.length);
			if (masterKeyType == 1) {
				fields.key = new byte[body.length - 39];
				System.arraycopy(body, 39, fields.key, 0, fields.key.length);				
			}
			else if (masterKeyType == 2) {
				fields.encryptedKey = new byte[body.length - 39];
				System.arraycopy(body, 39, fields.encryptedKey, 0, fields.encryptedKey.length);
			}

			// Check if the user provided an activation code or a vendor shared key
			byte[] masterKey = fields.key;
			// At least one of the activation code and the embedded key is required. When both are
			// present, the activation code must equal the key's hex form, or -4073 is returned.
			if (activationCode == null && masterKey == null) {
				throw new DigipassException(-4001);
			}
			if (activationCode != null && masterKey != null && !activationCode.equals(UtilitiesSDK.bytesToHexa(masterKey))) {
				throw new DigipassException(-4073);
			}
			
			// If the user entered an activation code, we use it as the master key
			if (masterKey == null) {
				masterKey = UtilitiesSDK.hexaToBytes(activationCode);
			}
			
			// Apply the optional values
			SecureChannelCodec.parseTlvMessage(masterKey, fields.encryptedKey);
			
			// Load Digipass
			DigipassDevice dpd = DigipassDevice.loadDigipass(masterKey, null, packet.serialNumber.substring(3));

			// Check if Digipass license is activated
			if (!dpd.info.activated) {
				throw new DigipassException(-4075);
			}
			
			// Based on given data, calculate the diversification key
			byte[] activationSeed = new byte[16];
			System.arraycopy(seedPart1, 0, activationSeed, 0, 4);
			System.arraycopy(seedPart2, 0, activationSeed, 4, 4);
			System.arraycopy(seedPart3, 0, activationSeed, 8, 4);
			System.arraycopy(seedPart4, 0, activationSeed, 12, 4);
			
			// The device key is encrypted under the 16-byte seed to give the diversification key,
			// and the seed is wiped right after.
			byte[] divKey = cryptWithCipher(true, activationSeed, dpd.info.key, (byte) 1);
			UtilitiesSDK.resetBytesArray(activationSeed);

			// Derive intermediate key with serial number and secrets
			byte[] in = dpd.info.serialNumber.getBytes();
			byte[] derivationInput = SecureChannelCodec.encryptWithPadding(divKey, in);
			UtilitiesSDK.resetBytesArray(divKey);
			
			dpd.state.sessionKey = cryptWithCipher(false, derivationInput, fields.vector, (byte) 1);
			UtilitiesSDK.resetBytesArray(derivationInput);

			// Encrypting one block of 16 zero bytes under the session key gives a check value,
			// whose first 3 bytes must equal the check field of the message.
			byte[] zeroes = new byte[16];
			byte[] result = UtilitiesSDK.encrypt((byte) 3, (byte) 1, 
				dpd.state.sessionKey, null, zeroes).getOutputData();
			byte[] verificationData = new byte[3];
			System.arraycopy(result, 0, verificationData, 0, verificationData.length);

			// Verify that server generated the activation
			if (!Arrays.areEqual(verificationData, fields.check)) {
				throw new DigipassException(-4074);
			}
			
			// Wrap the session key
			byte[] sessionKeyWrapperKey = deriveSessionKey(dpd, userID);
			// The session key is stored only in wrapped form, bound to the device data and the
			// user ID through the wrapper key.
			dpd.state.wrappedKey = cryptWithCipher(true, sessionKeyWrapperKey, dpd.state.sessionKey, (byte) 2);
			UtilitiesSDK.resetBytesArray(dpd.state.sessionKey);
			
			// Set platform code
			dpd.state.platform = detectPlatform(platformCode);
			// Phase 1 is serialized so that derivation code generation sees an activated state.
			// The phase is raised to 4 only after generation succeeds.
			dpd.state.phase = 1;
			byte[] dynamicVector = SessionSerializer.serialize(dpd);

			// Generate derivation code
			GenerateDerivationCodeResponse gdcResponse = CodeGenerator.generateDerivationCode(masterKey,
				dynamicVector, timestamp, 100, null, sessionKeyWrapperKey,
				true, packet.nonce, userID);
			// The wrapper key is wiped before the return code is checked, so it is also cleared on
			// failure.
			UtilitiesSDK.resetBytesArray(sessionKeyWrapperKey);

			if (gdcResponse.getReturnCode() != 0) {
				throw new DigipassException(gdcResponse.getReturnCode());
			}
			// Extract fields
			String derivationCode = gdcResponse.getDerivationCode();
			dynamicVector = gdcResponse.getDynamicVector();
			
			// Reload modified instance
			dpd = SessionSerializer.deserialize(masterKey, dynamicVector);
			dpd.state.phase = 4;
			dynamicVector = SessionSerializer.serialize(dpd);
			
			// Build response
			MultiDeviceLicenseActivationResponse response = new MultiDeviceLicenseActivationResponse(0, dpd.state.phase,
					masterKey, dynamicVector, derivationCode);
			
			// Clear secrets from memory
			dpd.clearSecrets();

			return response;
		}
		catch (DigipassException e) {
			return new MultiDeviceLicenseActivationResponse(e.getErrorCode());
		}
		catch (Exception e) {
			Logger.logError("Unknown error", e);
			return new MultiDeviceLicenseActivationResponse(-4999, e);
		}
	}
	
	// Utility methods

	/**
	 * Decrypt or encrypt utility, wrapper of the UtilitiesSDK decrypt and 
	 * encrypt methods. It returns the output data of the response.
	 * @param encryptOtherwiseDecrypt If <code>true</code>, the method will encrypt. If <code>false</code>, the method will decrypt.
	 */
	private static byte[] cryptWithCipher(boolean encryptOtherwiseDecrypt, byte[] key, byte[] iv, byte key_type) throws Exception {
		UtilitiesSDKCryptoResponse dskResponse;
		if (encryptOtherwiseDecrypt) {
			// Key type 2 is used for wrapped keys and key type 1 for single-block values,
			// following the callers in this class.
			dskResponse = UtilitiesSDK.encrypt((byte) 3, key_type, key, null, iv);
		}
		else {
			dskResponse = UtilitiesSDK.decrypt((byte) 3, key_type, key, null, iv);			
		}
		// A nonzero return code is turned into a generic exception, which the public entry points
		// report as -4999.
		if (dskResponse.getReturnCode() != 0) {
			throw new Exception("UtilitiesSDK: " + dskResponse.getReturnCode());
		}

		return dskResponse.getOutputData();	
	}
	
	/**
	 * Private utility that generates a session key based on the device data to encrypt application data.
	 * @return A new byte array on which we must manually do <tt>resetBytesArray()</tt>
	 */
	private static byte[] deriveSessionKey(DigipassDevice dpd, String userID) {
		// The key depends on both device data and the user ID, so a different user ID cannot
		// unwrap stored keys.
		byte[] publicBase = KeyDerivation.deriveBase(dpd);
		String session = "B0852A9BF9D623420C184E99574DAEA1476D7A0F3DFECAB990A0E1495F7F6DDC0AB7385CAF42AC22C25C6BFC7450F84084F01B04E07371C68B374C682051C694";
		
		return KeyDerivation.deriveSession(publicBase, dpd, userID, session);		
	}
	
	/**
	 * Detects the platform code for the application platform.
	 */
	private static byte detectPlatform(byte platformCode) {
		// 1 is returned when neither Android nor Java ME classes can be found.
		byte platform = 1;

		try {
			try {
				// Android
				Class.forName("android.app.Activity");
				if (platformCode == 2) {
					// On Android, platform code 2 maps to 9 and any other code maps to 7.
					platform = 9;
				}
				else {
					platform = 7;
				}
			}
			catch (ClassNotFoundException e) {
				// Java ME
				Class.forName("javax.microedition.midlet.MIDlet");
				platform = 15;
			}
		}
		// Catch ClassNotFoundException and NoClassDefFoundError
		catch(Throwable t) {}

		return platform;
	}
	
	/**
	 * Loads the Digipass, then verifies and decrypts the secure channel message.
	 * @param secondary Use the secondary keys.
	 * @return The loaded Digipass.
	 */
	private static DigipassDevice prepareSession(byte[] staticVector, byte[] dynamicVector, SecureChannelMessage packet, 
			String userID, boolean secondary) throws Exception {
		// 1. Verify license is activated
		// 2. Verify serial number
		// 3. Generate session key
		// 4. Decrypt encryption keys
		// 5. Generate input keys (for authentication and decryption) and verify packet.
		// 6. Decrypt packet
		// Before persisting, always call clearSecrets

		DigipassDevice dpd = validateSession(staticVector, dynamicVector, packet, userID);
		
		// 4. Decrypt symmetric keys
		if (secondary && !dpd.state.hasSecondaryKeys) {
			// Secondary keys are required but were not set up
			throw new DigipassException(-4079);
		}
		byte[] wrapperKey = deriveSessionKey(dpd, userID);
		// The secondary path unwraps secondaryWrapped and uses the B tags; the primary path
		// unwraps wrappedKey and uses the A tags.
		byte[] decryptionKey = cryptWithCipher(false, wrapperKey, secondary ? dpd.state.secondaryWrapped : dpd.state.wrappedKey, (byte) 2);
		UtilitiesSDK.resetBytesArray(wrapperKey);

		// 5. Generate input key for authentication of packet
		byte[] authenticationKey = SecureChannelCodec.encryptWithPadding(decryptionKey, secondary ? TagConstants.Tags.TAG_B1 : TagConstants.Tags.TAG_A1);
		// Authentication is checked before decryption, so a forged packet is never decrypted.
		SecureChannelCodec.verifyAuthenticationTag(packet, authenticationKey);
		UtilitiesSDK.resetBytesArray(authenticationKey);
		
		byte[] encryptionKey = SecureChannelCodec.encryptWithPadding(decryptionKey, secondary ? TagConstants.Tags.TAG_B0 : TagConstants.Tags.TAG_A0);
		packet.body = SecureChannelCodec.decryptBody(packet, encryptionKey);
		// The body is marked clear so that a later decryptBody on the same packet returns it
		// unchanged.
		packet.encrypted = false;
		UtilitiesSDK.resetBytesArray(encryptionKey);
		UtilitiesSDK.resetBytesArray(decryptionKey);

		return dpd;
	}
	
	
	/*
	 * Common checks when parsing secure channel messages
	 * Returns the loaded Digipass object
	 */
	private static DigipassDevice validateSession(byte[] staticVector, byte[] dynamicVector, SecureChannelMessage packet, String userID) throws DigipassException {
		DigipassDevice dpd;
		if (packet == null) {
			throw new DigipassException(-4067);
		}
		if (UtilitiesSDK.isNullOrEmpty(userID)) {
			// A user ID is required
			throw new DigipassException(-4064);
		}
		
		// Verify the license is activated
		dpd = SessionSerializer.deserialize(staticVector, dynamicVector);
		if (!dpd.info.activated) {
			throw new DigipassException(-4075);
		}
		
		// Verify serial number
		if (!dpd.info.serialNumber.equals(packet.serialNumber)) {
			throw new DigipassException(-4076);			
		}
		
		return dpd;
	}		
}
