package com.cyvevex.digipass.managers;

import com.cyvevex.digipass.api.DP4Java;
import com.cyvevex.digipass.managers.excxeption.VDS_PINException;
import com.cyvevex.digipass.util.VDS_Utils;

// Manages the PIN of a digipass: PIN policy checks, validation and change.
//===========================================================================
public class VDS_PINManager {

	// - Index where static vector contains PIN length value in config string
	//===========================================================================
	private static final int STATIC_IN_PIN_LENGTH = 24;

	// - The PIN value is directly the PIN entered by the user.
	//===================================================================
	private String pin;

	// - Static vector.
	//==================
	private byte[] staticVector = new byte[56];

   // - PIN digits, prefixed with their count
   private byte[] pinBytes = new byte[11];

	// - Dynamic vector.
	//======================
	private byte[] dynamicVector = new byte[56];

	// - DP4Java
	private DP4Java dpApi;


	// - Access methods
	//====================

	public void setPINValue(String whatPIN) throws VDS_PINException {
		int nRet = 0;

		// if no PIN value is given and the PIN type is 0x0F, build it from the static vector
		if (((whatPIN == null) || ("".compareTo(whatPIN) == 0)) && ((staticVector[23]) == 0x0F)) {
			// When no PIN is supplied and the type byte at offset 23 is 0x0F, a PIN is derived
			// from the odd bytes 5 to 15 of the static vector.
			StringBuffer pin = new StringBuffer();

			// Each byte is masked to 0..255 before hex formatting, and no leading zero is added,
			// so each byte gives one or two hex characters and the result is 6 to 12 characters
			// long.
			pin.append(Integer.toHexString((staticVector[5]) & 0xFF));
			pin.append(Integer.toHexString((staticVector[7]) & 0xFF));
			pin.append(Integer.toHexString((staticVector[9]) & 0xFF));
			pin.append(Integer.toHexString((staticVector[11]) & 0xFF));
			pin.append(Integer.toHexString((staticVector[13]) & 0xFF));
			pin.append(Integer.toHexString((staticVector[15]) & 0xFF));
			whatPIN = pin.toString();
		}

		// A null PIN counts as length zero, so it fails whenever the static vector requires a
		// non-zero minimum length.
		int dwPinLength = ((whatPIN == null) ? 0 : whatPIN.length());

		// The minimum length is compared as a signed byte here, unlike validPIN, which masks it
		// with 0xFF.
		if (dwPinLength < (staticVector[STATIC_IN_PIN_LENGTH]))
			nRet = -114;
		// The PIN string is stored before the length check throws, so getPIN can return a PIN that
		// was rejected.
		pin = whatPIN;
		if (nRet < 0)
			throw new VDS_PINException(nRet);
		else
         pinBytes = VDS_Utils.DigitsToBytesLngIn0(pin);
	}

	/**
	 * Validate a PIN.
	 *
	 * @param VDS_KEY_IN_DV_INFO the VDS_KEY for the dv structure
	 * @return an error
	 */
	public VDS_ApplicationError validPIN(byte[] VDS_KEY_IN_DV_INFO) {
		int returnCode = 0;
		int retry = -1;
		VDS_ApplicationError appError;

      // pinBytes[0] holds the digit count, so the check is against the minimum length in the
      // static vector before any call into DP4Java.
      if (pinBytes[0] < (staticVector[STATIC_IN_PIN_LENGTH] & 0xFF)) {
			appError = new VDS_ApplicationError(-32);
		}
		else {
			// On failure, the state byte at offset 1 of the dynamic vector selects both the error
			// code and the retry count, read from offsets 0x36 and 0x37.
			if (!dpApi.vdsPINManagement(staticVector, dynamicVector, pinBytes, VDS_KEY_IN_DV_INFO)) {
				returnCode = -101;
				switch ((dynamicVector[1])) {
					case 1:
						retry = dynamicVector[0x36];
						break;
					case 2:
						retry = dynamicVector[0x36];
						returnCode = -105;
						break;
					case 3:
						// In state 3, the retry count is the sum of the two counters.
						retry = dynamicVector[0x37] + dynamicVector[0x36];
						returnCode = -101;
						break;
				}
			}
			// Any state other than 1, 2 or 3 keeps retry at -1, and a success keeps it at -1 with
			// return code 0.
			appError = new VDS_ApplicationError(returnCode, retry);
		}
		return appError;
	}

	/**
	 * Control if a PIN is weak or not.
	 *
	 * @param oldPIN the old PIN. Can be null.
	 * @param newPIN the new PIN
	 * @return 0 is the PIN is ok else -102
	 */
	public static int weakPINControlEx(String oldPIN, String newPIN) {
		int returnCode = -102;
		// A null or empty new PIN is always reported as weak, -102.
		if ((newPIN != null) && ("".compareTo(newPIN) != 0)) {
			int dwPINLen = newPIN.length();
			// A new PIN equal to the old one is reported as weak, because returnCode stays -102.
			if (((oldPIN == null) || (oldPIN.length() != dwPINLen)) || (oldPIN.compareTo(newPIN) != 0)) {
				boolean bIsDecPIN = VDS_Utils.isDec(newPIN);
				byte[] Pin = newPIN.getBytes();
				// A one-character PIN gives an empty difference array, so neither loop runs and
				// the PIN is reported as weak.
				int[] ldwDiff = new int[dwPINLen - 1];
				// --------------------------
				// Calculate the delta between each PIN digit and the next one
				// --------------------------
				for (int i = 0; i < (dwPINLen - 1); i++) {
					// Differences are taken between character codes, so for example "1357" gives
					// -2, -2, -2.
					ldwDiff[i] = (int)Pin[i] - (int)Pin[i + 1];
					if (bIsDecPIN) {
						// for decimal-only PIN, wrap the difference around modulo 10
						if (ldwDiff[i] > 5)
							ldwDiff[i] -= 10;
						else if (ldwDiff[i] <= -5)
							ldwDiff[i] += 10;
					}
				} // for
				// Compare between all differences
				// --------------------------
				for (int i = 1; i < (dwPINLen - 1); i++) {
					// The PIN is accepted as soon as two consecutive differences differ, so
					// constant steps are weak. For example, "1234" and "9012" (which wraps modulo
					// 10) are both rejected.
					if (ldwDiff[i] != ldwDiff[i - 1])
						returnCode = 0;
				} // for
			}
		}
		return returnCode;
	}

	/**
	 * Instance wrapper around the static check, with the same rules.
	 */
	public	int weakPINControl(String oldPIN, String newPIN) {
		return weakPINControlEx(oldPIN, newPIN);
	}

	/**
	 * Set a new PIN.
	 *
	 * @param oldPIN the old PIN
	 * @param newPIN the new PIN
	 * @param VDS_KEY_IN_DV_INFO the key for the DV structure
	 * @return 0 if the operation succeed else an error code
	 */
	public int setNewPIN(String oldPIN, String newPIN, byte[] VDS_KEY_IN_DV_INFO) {
		// Both PINs are converted to the length-prefixed byte form before the byte-array overload
		// is called.
		return setNewPIN(
			VDS_Utils.DigitsToBytesLngIn0(oldPIN),
			VDS_Utils.DigitsToBytesLngIn0(newPIN),
			VDS_KEY_IN_DV_INFO);
	}

	public int setNewPIN(byte[] oldPIN, byte[] newPIN, byte[] VDS_KEY_IN_DV_INFO) {
		// pinBytes changes only when DP4Java returns 0, so a failed change leaves the current PIN
		// bytes in place.
		int result = dpApi.vdsSetNewPIN(staticVector, dynamicVector, oldPIN, newPIN, VDS_KEY_IN_DV_INFO);
      if (result == 0) {
         // newPIN already carries its leading length byte, the form that validPIN expects, so
         // it is copied as is.
         pinBytes = newPIN.clone();
      }
		return result;
	}

	/**
	 * Gets the dv.
	 *
	 * @return The DV value.
	 */
	public byte [] getDV() {
		// The internal array itself is returned, so changes made by the caller alter this
		// manager's state.
		return dynamicVector;
	}

	/**
	 * Sets the dv.
	 *
	 * @param dv the dynamic vector
	 */
	public void setDV(byte[] dv) {
		// The whole of dv is copied into the 56-byte buffer, so a longer input throws
		// ArrayIndexOutOfBoundsException and a shorter one leaves the trailing bytes unchanged.
		System.arraycopy(dv, 0, dynamicVector, 0, dv.length);
	}

	/**
	 * Return the PIN of the digipass.
	 *
	 * @return the PIN.
	 */
	public String getPIN() {
		return pin;
	}

	/** 
    * Constructor.
    * 
    * @param theDP the DP4Java to use
    * @param whatPIN the PIN
    * @param sv the static vector
    * @param dv the dynamic vector
    */
	public VDS_PINManager(DP4Java theDP, String whatPIN, byte[] sv, byte[] dv) throws VDS_PINException {
		int nPinRet = 0;

		// Allocate buffers for data S/D vectors
		staticVector = new byte[56];
		pinBytes = new byte[11];
		dynamicVector =  new byte[56];

		// The DP4Java instance must be set before setPINValue is called.
		dpApi = theDP;
		// The caller's array is kept, so the static vector is shared with the caller and replaces
		// the buffer allocated above.
		staticVector = sv;

		// Set PIN 
		setPINValue(whatPIN);

		// Control input PIN policy versus PIN value
		// PIN type must be 0x0F, 0x01, 0x02 or 0x00
		if (((((byte)staticVector[23]) != (byte)0x0F) &
            (((byte)staticVector[23]) != (byte)0x01) &
            (((byte)staticVector[23]) != (byte)0x02) &
            (((byte)staticVector[23]) != (byte)0x00))) {
			// The PIN value is set before the policy bytes are validated, so setPINValue reads the
			// type and length bytes before they have been checked.
			nPinRet = -24;
        }
		// Maximum allowed PIN length is 15
		else if (((int)staticVector[STATIC_IN_PIN_LENGTH] & 0xFF) > 15 || ((int)staticVector[STATIC_IN_PIN_LENGTH] & 0xFF) < 0) {
            // After masking with 0xFF the value can never be negative, so only the upper bound of
            // 15 can fail.
            nPinRet = -25;
         }
		// Only supported values are 0, 1 and 2
		else if ( (((int)staticVector[25] & 0xFF) != 2) &
            (((int)staticVector[25] & 0xFF) != 0) &
            (((int)staticVector[25] & 0xFF) != 1) ) { 
			nPinRet = -26;
        }
		// Value must be between 0 and 15
		else if (((int)staticVector[26] & 0xFF) > 15 || ((int)staticVector[26] & 0xFF) < 0) {
			nPinRet = -27;
        }
		// Value must be between 0 and 15
		else if (((int)staticVector[27] & 0xFF) > 15 || ((int)staticVector[27] & 0xFF) < 0) {
			nPinRet = -28;
        }
		// Value must be between 0 and 255
		else if (((int)staticVector[28] & 0xFF) > 255 || ((int)staticVector[28] & 0xFF) < 0) {
			// A byte masked with 0xFF is always between 0 and 255, so this branch never triggers.
			nPinRet = -29;
        }
		// Low nibble must be between 0 and 255
		else if ((((((int)staticVector[29] & 0x000000F) & 0xFF) > 255) || (((((int)staticVector[29] & 0x000000F)) & 0xFF) < 0))) {
			// A four-bit nibble is always in range, so neither this check nor the next one can
			// fail.
			nPinRet = -30;
       }
		// High nibble must be between 0 and 255
		else if ((((int)(staticVector[29] & 0xF0) >> 4) & 0xFF) > 255 || (((int)(staticVector[29] & 0xF0) >> 4) & 0xFF) < 0) {
			nPinRet = -33;
        }
		// The password policy bits can only be 1 or 0
		else if (((((int)staticVector[30] & 0xFF) != 0)    &
            ((((int)staticVector[30] & 0xFF) != 0x01))) ) {
            // The checks are chained with else-if, so only the first failing policy byte is
            // reported.
            nPinRet = -31;
        }

      // if an error has been encountered, return it
		if (nPinRet < 0)
			throw new VDS_PINException(nPinRet);
		else {
			// Initialize the Dynamic vector
			setDV(dv);

			// if an error has been encountered, return it
			if (nPinRet < 0)
				throw new VDS_PINException(nPinRet);
		}
	}
}
