package com.wellato.sdk.client;

import android.util.Log;

public class KonyLogger {
	
	public enum KonyLogLevel{
		VERBOSE(Log.VERBOSE), 
		DEBUG(Log.DEBUG), 
		INFO(Log.INFO),
		WARN(Log.WARN), 
		ERROR(Log.ERROR), 
		ASSERT(Log.ASSERT),
		/**
		 * Android's own levels run from VERBOSE up to ASSERT, so 8 sits above all of them and
		 * turns SDK logging off.
		 */
		NONE(8);
		
		private int value;
		
		KonyLogLevel(int value) {
			this.value = value;
		}
		
		int value() {
			return this.value;
		}
	}
	
	/**
	 * Defaults to ERROR, so only error-level messages appear until a level is set.
	 */
	private static int sdkLogLevel = KonyLogLevel.ERROR.value();
	private static KonyLogger mKonyLogger = null;
	private static final String TAG = "Kony-SDK";
	
	public KonyLogger() {
		// Native libraries must be loaded before setLogLevelJNI can be called.
		KonyClient.loadLibs();
	}
	
	/**
	 * Method to set log level for KonySDK
	 * @param levelValue
	 */
	public static void setLogLevelForKonySDK(KonyLogLevel levelValue) {
		// A null level throws NullPointerException here.
		int level  = levelValue.value();
		// This check uses Android's per-tag setting, not sdkLogLevel, so the message can appear
		// even when SDK logging is off.
		if (KonyLogger.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, ":::::::::::: Log level set to " + level);			
		}		
		if (mKonyLogger == null) {
			mKonyLogger = new KonyLogger();
		}
		// Clamps the level into the VERBOSE to NONE range before storing it and passing it to the
		// native side, so Java and native logging stay in step. Enum values are already in range,
		// so only the last branch runs in practice.
		if (level < KonyLogLevel.VERBOSE.value()) {
			sdkLogLevel = KonyLogLevel.VERBOSE.value();
			mKonyLogger.setLogLevelJNI(sdkLogLevel);
		} else if (level > KonyLogLevel.NONE.value()) {
			sdkLogLevel = KonyLogLevel.NONE.value();
			mKonyLogger.setLogLevelJNI(sdkLogLevel);
		} else {
			sdkLogLevel = level;
			mKonyLogger.setLogLevelJNI(sdkLogLevel);
		}
	}

	/**
	 * Send a message with the given priority. 
	 * @param priority The priority of the message.
	 * @param tag Used to identify the source of a log message.
	 * @param msg The object to be logged.
	 */
	public static void println(int priority, String tag, String msg) {
		// A message is printed when its priority is at or above the SDK level. For example, with
		// the level at WARN (5), INFO (4) is dropped and ERROR (6) is printed.
		if(priority >= sdkLogLevel) {
			 Log.println(priority,tag, msg);
		}
	}
	
	public static void println(int priority, String msg) {
		if(priority >= sdkLogLevel) {
			Log.println(priority, TAG, msg);
		}
	}
	
	/**
	 * Send an error message. 
	 * @param tag Used to identify the source of a log message.
	 * @param msg The object to be logged.
	 */
	public static void e(String tag, String msg) {
		if (sdkLogLevel <= KonyLogLevel.ERROR.value()) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Send an error message and log the exception. 
	 * @param tag - Used to identify the source of a log message
	 * @param msg - The object to be logged.
	 * @param exception - An exception to log
	 */
	public static void e(String tag, String msg, Exception exception) {
		if (sdkLogLevel <= KonyLogLevel.ERROR.value()) {
			Log.e(tag, msg, exception);
		}
	}
	
	/**
	 * Send an error message and log the exception. 
	 * @param msg The object to be logged.
	 * @param exception tr An exception to log
	 */
	public static void e( String msg, Exception exception) {
		if (sdkLogLevel <= KonyLogLevel.ERROR.value()) {
			Log.e(TAG, msg, exception);
		}
	}
	 
	/**
	 * Send a DEBUG message. 
	 * @param tag Used to identify the source of a log message.
	 * @param msg The object to be logged.
	 */
	public static void d(String tag, String msg) {
		if (sdkLogLevel <= KonyLogLevel.DEBUG.value()) {
			Log.d(tag, msg);
		}
	}
	
	/**
	 * Send a DEBUG message. 
	 * @param msg The object to be logged.
	 */
	public static void d(String msg) {
		if (sdkLogLevel <= KonyLogLevel.DEBUG.value()) {
			Log.d(TAG, msg);
		}
	}
	
	/**
	 * Send a VERBOSE message. 
	 * @param tag Used to identify the source of a log message.
	 * @param msg The object to be logged.
	 */
	public static void v(String tag, String msg) {
		if (sdkLogLevel <= KonyLogLevel.VERBOSE.value()) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Send an INFO message. 
	 * @param tag Used to identify the source of a log message.
	 * @param msg The object to be logged.
	 */
	public static void i(String tag, String msg) {
		if (sdkLogLevel <= KonyLogLevel.INFO.value()) {
			Log.i(tag, msg);
		}
	}
	
	

	/**
	 * Send a WARNING message and log the exception. 
	 * @param tag Used to identify the source of a log message.
	 * @param msg The object to be logged.
	 * @param exception tr an exception to log
	 */
	public static void w(String tag, String msg, Exception exception) {
		if (sdkLogLevel <= KonyLogLevel.WARN.value()) {
			Log.w(tag, msg, exception);
		}
	}

	/**
	 * Send a WARNING message. 
	 * @param tag Used to identify the source of a log message.
	 * @param msg The object to be logged.
	 */
	public static void w(String tag, String msg) {
		if (sdkLogLevel <= KonyLogLevel.WARN.value()) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Checks to see whether or not a log for the specified tag is loggable at
	 * the specified level.
	 * @param tag Used to identify the source of a log message.
	 * @param loggingLevel level - The level check. constants defined on KonyLogLevel for levels 
	 * @return returns true if logging is enabled and false otherwise.
	 */
	public static boolean isLoggable(String tag, int loggingLevel) {
		return Log.isLoggable(tag, loggingLevel);
	}
	
	/**
	 * prints the stack trace unless the log level is set to none 
	 * @param e - exception for the stack trace 
	 */
	public static void printStackTrace(Exception e) {
		// Every level except NONE prints the trace, so even the default ERROR level does.
		if (sdkLogLevel != KonyLogLevel.NONE.value()) {
			e.printStackTrace();
		}
	}

	private native void setLogLevelJNI(int mLogLevel);
}
