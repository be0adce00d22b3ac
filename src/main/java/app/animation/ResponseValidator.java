/*
 * Keeps a process-wide response-validation configuration and gives each request its own copy, used
 * to sign the request and check the response hash. configure checks every entry of a script table
 * before replacing the static config, so a failing call leaves the previous config in place.
 * copyConfig returns a separate instance with its own nonce and result. On a copy, newRequestHash
 * or newNonceRequestHash must run before validateResponse or validateResponseBody, because they
 * set the nonce that the expected hash includes. Hashes are uppercase hex digests over UTF-8 text
 * joined with colons.
 */
package app.animation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResponseValidator {
	/**
	 * Names in their canonical spelling: configure matches the given value case-insensitively and
	 * stores the entry from this array, e.g. sha256 is stored as SHA256.
	 */
	private static String[] HASH_ALGORITHMS =
	    new String[] { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
	/**
	 * Shared configuration installed by configure; it is null until then and after resetConfig.
	 */
	private static ResponseValidator config = null;
	/**
	 * Text hashed in place of a body digest when the response body is null or empty.
	 */
	private static String emptyBody = "EMPTY_BODY";
	/**
	 * Matches one host-name label of letters, digits and hyphens, at least one character long.
	 */
	private static Pattern HOST_NAME_PATTERN = Pattern.compile ("[a-zA-Z0-9\\-]+");
	private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	/**
	 * Tests single characters of the uppercased UUID, so the hyphen separators fail.
	 */
	private static Pattern UPPER_ALNUM_PATTERN = Pattern.compile ("[A-Z0-9]");

    private String algorithm = null;
    private String salt = null;
    private String headerName = null;
    private boolean validateResp = false;
    /**
     * Patterns as configured, including any leading *. wildcard; an empty list means every host
     * matches.
     */
    private ArrayList hostNames = new ArrayList (10);
    /**
     * Set by each newRequestHash or newNonceRequestHash call and read by the next response check.
     */
    private String nonce = null;
    /**
     * Stays 0 before any check; becomes 1 when the hashes match and 2 when the hash is missing or
     * differs.
     */
    private int validationResult = 0;

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all the bytes. The stream is
     * closed in every case, and null input gives null.
     */
    static byte[] readAllBytes (InputStream in) throws IOException {
    	byte[] bytes = null;
    	
    	if (in != null) {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		byte[] buff = new byte[1024];
    		
    		try  {
        		while (true) {
        			int length = in.read (buff);
        			if (length == -1)
        				break;
        			
        			baos.write (buff, 0, length);
        		}
        		
        		baos.flush ();
        		bytes = baos.toByteArray();
    		}
    		finally {
    			LuaValues.closeQuietly (baos);
    			LuaValues.closeQuietly (in);
    		}
    	}
    		
    	return bytes;
    }

    /**
     * Checks that algo, salt, headerName and validateResp are present, then validates each value's
     * type and size; hostNamesList may be absent. A failure throws a LuaError with code 101 for a
     * missing argument or 100 for an invalid one, before config is touched.
     */
    public static void configure (Object[] params) {
        Object algoObj = null,
                saltObj = null,
                headerObj = null,
                validateObj = null,
                namesObj = null;

        // Parameter check.
        if (params == null
            || params.length <= 0
            || (params[0] instanceof LuaTable) == false)
            throw new LuaError(101, "Error", "Invalid number of Arguments");
        
        LuaTable paramTable = (LuaTable)params[0];
        algoObj = paramTable.getTable("algo");
        if (algoObj == LuaNil.nil)
            throw new LuaError(101, "Error", "Missing argument algo");
        
        saltObj = paramTable.getTable("salt");
        if (saltObj == LuaNil.nil)
            throw new LuaError(101, "Error", "Missing argument salt");
        
        headerObj = paramTable.getTable("headerName");
        if (headerObj == LuaNil.nil)
            throw new LuaError(101, "Error", "Missing argument headerName");
                
        validateObj = paramTable.getTable("validateResp");
        if (validateObj == LuaNil.nil)
            throw new LuaError(101, "Error", "Missing argument validateResp");
        
        namesObj = paramTable.getTable("hostNamesList");
        
        ResponseValidator newConfig = new ResponseValidator();
        
        //
        // Validate algorithm.
        //
        if (algoObj instanceof String == false)
            throw new LuaError(100, "Error", "Invalid argument algo");
        
        String algoStr = algoObj.toString().trim();
		// SHA224 is refused below API level 21 even though it is in the accepted list.
		if (algoStr.equalsIgnoreCase("SHA224")
			&& KonyMain.mSDKVersion < 21) {
			throw new LuaError (
				100,
				"Error",
				"Invalid argument algo."
					+ "SHA224 Not supported below API level 21");
		}

        for (String currAlgo : HASH_ALGORITHMS) {
            if (algoStr.equalsIgnoreCase(currAlgo)) {
                newConfig.algorithm = currAlgo;
                break;
            }
        }

        if (newConfig.algorithm == null)
            throw new LuaError(100, "Error", "Invalid argument algo");
        
        // Check the alorithm availability using MessageDigest.
        try {
            // Only checks that the device provides the digest; the instance is discarded.
            java.security.MessageDigest.getInstance (newConfig.algorithm);
        } catch (NoSuchAlgorithmException ex) {
            throw new LuaError(
            	100,
            	"Error",
            	"Invalid argument algo. This algorithm is not supported on this device\n" + ex);
		}

        // Validate salt.
        if (saltObj instanceof String == false)
            throw new LuaError(100, "Error", "Invalid argument salt");
        
        // Should be converted to UTF-8 before any other hash string
        // operation.
        String saltStr = saltObj.toString().trim();
        // The salt is trimmed and cut to 1024 characters, e.g. a 1500-character salt keeps
        // characters 0 to 1023.
        if (saltStr.length() > 1024)
        	saltStr = saltStr.substring (0, 1024);
        newConfig.salt = saltStr;
        
        // Validate headerName.
        if (headerObj instanceof String == false)
            throw new LuaError(100, "Error", "Invalid argument headerName");
        
        String headerNameStr = headerObj.toString().trim();
        // Header names are trimmed and cut to 64 characters; only an empty trimmed name is an
        // error.
        if (headerNameStr.length() > 64)
        	headerNameStr = headerNameStr.substring (0, 64);
        else {
        	if (headerNameStr.equals ("") == true)
        		throw new LuaError(
        			100,
        			"Error",
        			"Invalid argument headerName");
        }
      
        newConfig.headerName = headerNameStr;
        
        // Validate validateResp.
        if (validateObj instanceof Boolean == false)
            throw new LuaError(100, "Error", "Invalid argument validateResp");
        
        newConfig.validateResp = ((Boolean)validateObj).booleanValue ();
        
        //
        // Validate hostNamesList.
        //
        if (namesObj instanceof LuaTable) {
            LuaTable namesTable = (LuaTable)namesObj;
            
            // Each entry must be a non-blank string that, once a leading *. is removed, is a host
            // name of at least two labels. Entries are stored trimmed, with the wildcard kept.
            for (Object currNameObj : namesTable.list) {
                if (currNameObj instanceof String == false) {
                    throw new LuaError(
                    		100,
                    		"Error",
                    		"Invalid argument hostNamesList. "
                    		+ "Invalid value " + currNameObj);
                }
                    
                String currNameStr = currNameObj.toString().trim();
                    
                if (currNameStr.equals("")) {
                    throw new LuaError(
                    	100,
                    	"Error",
                    	"Invalid argument hostNamesList." + "Empty string ");
                }

                // Remove the first two characters ("*.") and check for a
                // valid host name.
                String hostNameToCheck = currNameStr;
                if (currNameStr.startsWith("*.") == true)
                    hostNameToCheck = currNameStr.substring(2);
                
                if (isValidHostName(hostNameToCheck) == false) {
                    throw new LuaError(
                    	100,
                    	"Error",
                    	"Invalid argument hostNamesList. "
                    	+ "hostName = " + currNameStr);
                }
                
                newConfig.hostNames.add (currNameStr);
            }
        }
        else {
            // A missing list leaves hostNames empty; any other non-table value is rejected.
            if (namesObj != LuaNil.nil)
                throw new LuaError(100, "Error", "Invalid argument hostNamesList");
        }
        
        // Published only after every check has passed.
        config = newConfig;
    }

    /**
     * Needs at least one dot, and every label must match HOST_NAME_PATTERN, e.g. api.example.com
     * passes while localhost and a..b fail.
     */
    private static boolean isValidHostName (String hostName) {
    	boolean result = false;
    	
    	String[] parts = hostName.split("\\.");
    	if (parts.length > 1) {
    		result = true;
    		for (String currPart : parts) {
    			Matcher matcher = HOST_NAME_PATTERN.matcher (currPart);
    			if (matcher.matches() == false) {
    				result = false;
    				break;
    			}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Returns null if the UTF-8 encoding is unavailable.
     */
    private String hashString (String input) {
    	String hash = null;
    	try {
			hash = hexDigest (input.getBytes ("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return hash;
    }
    
    // Should be converted to UTF-8 before any other hash string
    // operation.
    private String expectedResponseHash (String responseValue) {
    	// E.g. salt s, nonce N and value v give Response:s:N:v.
    	String input = "Response:" + salt + ":" + nonce
    		+ ":" + responseValue;
    	return hashString (input);
    }
    
    /**
     * Like readAllBytes, but returns null instead of throwing on a read error.
     */
    static byte[] readAllBytesQuietly (InputStream in) {
    	byte [] bytes = null;
    	
    	try {
			bytes = readAllBytes (in);
		}
    	catch (IOException ex) {
		}
    	
    	return bytes;
    }
    
    /**
     * Returns a fresh instance with the config's algorithm, salt, header name, flag and a clone of
     * the host list, with no nonce and a result of 0. Returns null when nothing is configured.
     */
    static ResponseValidator copyConfig() {
    	ResponseValidator newConfig = null;
        if (config != null) {
            newConfig = new ResponseValidator();
            
            newConfig.algorithm = new String(config.algorithm);
            newConfig.salt = new String(config.salt);
            newConfig.headerName = new String(config.headerName);
            newConfig.validateResp = config.validateResp;
            newConfig.hostNames = (ArrayList)config.hostNames.clone();       
        }
        
        return newConfig;
    }
    
    public static void resetConfig() {
        config = null;
    }

    /**
     * Builds an uppercase alphanumeric nonce of 8 to 16 characters: nextInt(9) adds 0 to 8 to the
     * base of 8. Characters are taken in order from a random UUID, skipping hyphens. A UUID string
     * holds 32 hex characters, so the buffer is always filled, e.g. a length of 12 takes the first
     * 12 non-hyphen characters.
     */
    private static String generateNonce() {
        SecureRandom rand = new SecureRandom();
        int maxLength = rand.nextInt(9);
        int uuidLength = 8;
        int randLenAttempts = maxLength + uuidLength;
        int totalGenRand = 0;

        char[] intermediateBuffer = new char[randLenAttempts];
        
        // Don't use any characters other than alphanumeric ones
        // and use only upper case letters.
                
        // Generate uuid.
        String random = java.util.UUID.randomUUID().toString().toUpperCase();
        
        // Take every single character from the uuid. Discard
        // the characters generated by for seperators.
        int totalUuidChars = random.length();
        for (int i = 0;
        		totalGenRand < randLenAttempts && i < totalUuidChars;
        		i++) {
        	char uuidChar = random.charAt(i);
        	Matcher matcher = UPPER_ALNUM_PATTERN.matcher ("" + uuidChar);
        	if (matcher.matches() == true)
        		intermediateBuffer[totalGenRand++] = uuidChar;
        }

        return new String(intermediateBuffer);
    }

    static String getEmptyBody() {
    	return emptyBody;
    }
    
    // Should be converted to UTF-8 before any other hash string
    // operation.
    private String requestHash (String nonce, String input) {
    	// E.g. salt s, nonce N and input r give Request:s:N:r.
    	String requestInput = "Request:" + salt + ":" + nonce + ":" + input;
    	
    	return hashString (requestInput);
    }

    /**
     * A null host never matches, and an empty list matches any host. An entry of *.example.com
     * matches example.com and any host ending in .example.com, ignoring case; any other entry
     * needs an exact case-insensitive match.
     */
    final boolean matchesHost (String urlHost) {
    	boolean result = false;
    	
    	if (urlHost == null)
    		result = false;
    	else if (hostNames == null || hostNames.size() == 0)
    		// Match any host name.
    		result = true;
    	else {
    		for (Object currNameObj : hostNames) {
    			// Add 2 for the characters after "*."
    			String currName = (String)currNameObj;
    			if (currName.startsWith ("*.") == true) {
    				String suffix = currName.substring (2).toLowerCase ();
    				String lowerHost = urlHost.toLowerCase ();
    				if (lowerHost.endsWith ("." + suffix) || lowerHost.equals (suffix)) {
                        result = true;
                        break;
                   }
    			}
    			else if (currName.equalsIgnoreCase (urlHost)) {
    				result = true;
                    break;
                }
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Generates a fresh nonce, stores it for the response check, and hashes the request identifier
     * with it.
     */
    final String newRequestHash (String requestIdentifier) {
    	nonce = generateNonce ();
    	return requestHash (nonce, requestIdentifier);
    }

    /**
     * Hashes the nonce itself as the request input.
     */
    final String newNonceRequestHash () {
    	nonce = generateNonce ();
    	return requestHash (nonce, nonce);
    }

    final String getHeaderName() {
    	return headerName;
    }
    
    final String getNonce() {
    	return nonce;
    }

    final boolean isValidateResp() {
    	return validateResp;
    }
    
    final int getValidationResult () {
    	return validationResult;
    }

    /**
     * Expects the hash of the nonce itself as the response value; a null header hash counts as a
     * mismatch. The result is also kept for getValidationResult.
     */
    final int validateResponse (String responseHash) {
    	if (responseHash == null) {
    		validationResult = 2;
    	}
    	else {
    		String expectedHash = expectedResponseHash (nonce);
    		if (expectedHash.equalsIgnoreCase (responseHash))
    			validationResult = 1;
    		else
    			validationResult = 2;
    	}
    	
    	return validationResult;
    }

    /**
     * The value hashed is the hex digest of the body, or EMPTY_BODY for a null or empty body. The
     * result is also kept for getValidationResult.
     */
    final int validateResponseBody (String responseHash, byte[] responseBody) {
    	if (responseHash == null)
    		validationResult = 2;
    	else {
    		String bodyContent = emptyBody;
    		if (responseBody != null && responseBody.length != 0)
    			bodyContent = hexDigest (responseBody);
    		
        	String expectedHash =
        		expectedResponseHash (bodyContent);
    		if (expectedHash.equalsIgnoreCase (responseHash))
    			validationResult = 1;
    		else
    			validationResult = 2;
    	}
    	
    	return validationResult;    	
    }
    
    /**
     * Writes two hex characters per digest byte, high nibble first, e.g. byte 0x3C becomes 3C.
     * Returns null if the algorithm is unavailable.
     */
    final String hexDigest (byte[] inputBytes) {
    	String digest = null;
    	
    	try {
    		java.security.MessageDigest md =
        		java.security.MessageDigest.getInstance (algorithm);

       		md.update (inputBytes);
            byte[] calculated = md.digest ();

            char[] digestChars = new char[calculated.length * 2];
            for (int i = 0; i < calculated.length; i++) {
                int octet = calculated[i] & 0xFF;
                digestChars[i * 2] = HEX_DIGITS[octet >>> 4];
                digestChars[i * 2 + 1] = HEX_DIGITS[octet & 0x0F];
            }

            digest = new String (digestChars);
    	}
    	catch (NoSuchAlgorithmException ex) {
    		ex.printStackTrace();
    	}
    	
    	return digest;
    }
}
