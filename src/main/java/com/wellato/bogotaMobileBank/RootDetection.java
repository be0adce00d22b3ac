package com.wellato.bogotaMobileBank;

import com.cyvevex.LicenseChecker;
import com.cyvevex.LicenseResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Clase encargada de hacer la integración con la librería de detección
 */
public class RootDetection {

	private static String pathToSignatureFile = "signature/signature";

	/**
	 * Indica si el dispositivo está rooteado, según el código devuelto por la librería.
	 */
	public static String testRootAndroid() {
		String retorno = "";
		int returnCodeRoot;
		// The signature is read from a classpath resource and checked by the library; only its
		// numeric return code is used.
		LicenseResult resultado = testRoot(pathToSignatureFile);
		returnCodeRoot = resultado.getReturnCode();
		// 0 and -4601 are the only codes given a text; any other value is reported as "Error code:
		// " plus the number.
		if(returnCodeRoot == 0){
			retorno = "Device is not rooted.";
		}
		else if (returnCodeRoot == -4601){
			retorno = "Device is rooted.";
		}
		else{
			retorno = "Error code: " + String.valueOf(returnCodeRoot);
		}
		return retorno;
	}

	/**
	 *  Check if device is rooted.
	 *  
	 *  @return result The result.
	 *  */
	private static LicenseResult testRoot(String path) {
		InputStream ins = RootDetection.class.getClassLoader().getResourceAsStream(path);

		String signature = convertInsToString(ins);

		LicenseResult respRooted = LicenseChecker.checkLicense(signature);

		return respRooted;
	}


	/**
	 * Convierte el InputStream que pasa por parametro en formato "String".
	 */
	public static String convertInsToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			// On a read failure the message text is returned in place of the content, so callers
			// cannot tell it apart by type.
			return "error exception" + ex;
		} 

		return sb.toString();
	}
}
