/*
 * Writes error lines to standard output, each prefixed by a local timestamp from currentTimestamp,
 * then prints the throwable's stack trace when one is given. The static level, shared by every
 * caller, decides whether anything is printed.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.util.Calendar;

/**
 * Minimal console logger.
 */
public final class Logger {

	/**
	 * Threshold checked by logError; errors print only while this is 2 or lower.
	 */
	private static int level = 2;

	public static void logError(String message, Throwable value) {
		if (level <= 2) {
			String timeString = currentTimestamp();
			Object data = null;
			if (data == null) {
				System.out.println(timeString + " ERROR " + message);
			}
			else {
				System.out.print(timeString + " ERROR " + message + " = ");
				if (data instanceof byte[]) {
					byte[] array = (byte[])data;
					for (int i = 0; i < array.length; i++) {
						System.out.print((byte)array[i] + " ");
					}
					System.out.println("[" + UtilitiesSDK.bytesToHexa(array) + "]");
				}
				else {
					if (data instanceof Object[]) {
						Object[] array = (Object[])data;
						for (int i = 0; i < array.length; i++) {
							System.out.print(array[i] + " ");
						}
						System.out.println();
					}
					else {
						System.out.println(data);
					}
				}
			}

			if (value != null) {
				// printStackTrace writes to standard error, so the trace may interleave with the
				// stdout message line.
				value.printStackTrace();
			}
		}
	}

	/**
	 * Fields are appended without zero padding, so hour 9, minute 5, second 3 print as 9:5:3.
	 */
	private static String currentTimestamp() {
		StringBuffer strbuf = new StringBuffer();
		Calendar gc = Calendar.getInstance();
		strbuf.append(gc.get(Calendar.HOUR_OF_DAY));
		strbuf.append(':');
		strbuf.append(gc.get(Calendar.MINUTE));
		strbuf.append(':');
		strbuf.append(gc.get(Calendar.SECOND));
		strbuf.append(' ');
		strbuf.append(gc.get(Calendar.DAY_OF_MONTH));
		strbuf.append('/');
		// Calendar.MONTH counts from zero, so adding one turns April's 3 into 4.
		strbuf.append(gc.get(Calendar.MONTH)+1);
		strbuf.append('/');
		strbuf.append(gc.get(Calendar.YEAR));
		return strbuf.toString();
	}
}
