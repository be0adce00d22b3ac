/*
 * Shared base for the location providers: a single lazily created instance serves the location
 * calls, and static helpers turn results and errors into LuaTables posted to the main handler.
 * getInstance picks GoogleLocationProvider only when enableNative(true) was called first and Play
 * Services is available; otherwise it picks LocationProvider. The choice is made once, so later
 * enableNative calls do not replace an existing instance. The static block reads timeout, minimum
 * distance and maximum age from configuration when the class loads.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import app.animation.ConfigReader;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

public abstract class LocationProviderBase {
	
	/**
	 * sendError compares these codes with its code argument and replaces errorMsg with the fixed
	 * message for a matching code; any other code keeps errorMsg as given.
	 */
	public static byte permissionDeniedCode = 1;
	public static byte positionUnavailableCode = 2;
	public static byte timeoutCode = 3;
	
	public static String permissionDeniedMessage = "PERMISSION_DENIED";
	public static String positionUnavailableMessage = "POSITION_UNAVAILABLE";
	public static String timeoutMessage = "TIMEOUT";

	private static LocationProviderBase instance = null;

	protected LocationProviderBase() { 
	}

	protected static long timeoutMillis = 0;
	protected static long minDistance = 0;
	protected static long maxAgeMillis = 0;

	private static long requestCounter = 0;

	static {

		// Initialize the timeout, minimum distance and maximum age from the
		// configuration

		timeoutMillis = ConfigReader.getLocationTimeout() * 1000l;
		minDistance = ConfigReader.getLocationMinDistance();
		// The timeout is configured in seconds and the maximum age in minutes, so both become
		// milliseconds, e.g. a max age of 5 gives 5 * 60 * 1000 = 300000.
		maxAgeMillis = ConfigReader.getLocationMaxAge() * 60L * 1000l;
	}

	public abstract long watchLocation(Object successHandler, Object failureHandler, LuaTable options,
			long watchId);

	public abstract void clearWatch(Object successHandler, Object failureHandler, LuaTable options);

	public static void sendError(Object failureHandler, int code,
			String errorMsg) {
		if (failureHandler != null) {
			LuaTable responseTable = new LuaTable();
			// The Lua side receives the numeric code as a Double.
			responseTable.setTable("code", new Double(code));
			if (code == permissionDeniedCode) {
				responseTable.setTable("message", permissionDeniedMessage);
			} else  if (code == positionUnavailableCode) {
				responseTable.setTable("message", positionUnavailableMessage);
			} else if (code == timeoutCode) {
				responseTable.setTable("message", timeoutMessage);
			} else {
				responseTable.setTable("message", errorMsg);
			}
			
			// Both senders use the same message shape, what = 7 with the handler in obj and the
			// response table under "key0", so the main handler can invoke it on its own thread.
			Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = failureHandler;
			Bundle data = new Bundle();
			data.putSerializable("key0", responseTable);
			data.putSerializable("keepVKBOpen", true);
			msg.setData(data);
			KonyMain.getHandler().sendMessage(msg);
		}
	}

	public static void sendLocation(Object successHandler, Location location) {

		if (successHandler != null) {
			LuaTable coordTbl = new LuaTable();
			coordTbl.setTable("latitude", new Double(location.getLatitude()));
			coordTbl.setTable("longitude", new Double(location.getLongitude()));
			coordTbl.setTable("accuracy", new Double(location.getAccuracy()));
			coordTbl.setTable("altitude", new Double(location.getAltitude()));
			// Bearing is stored under "heading" and speed under "speeding"; Lua callers read these
			// key names.
			coordTbl.setTable("heading", new Double(location.getBearing()));
			coordTbl.setTable("speeding", new Double(location.getSpeed()));
			LuaTable responseTable = new LuaTable();
			responseTable.setTable("coords", coordTbl);
			// The fix time, milliseconds since the epoch, is also sent as a Double.
			responseTable.setTable("timestamp", new Double(location.getTime()));

			Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = successHandler;
			Bundle data = new Bundle();
			data.putSerializable("key0", responseTable);
			data.putSerializable("keepVKBOpen", true);
			msg.setData(data);
			KonyMain.getHandler().sendMessage(msg);
		}
	}

	public static LocationProviderBase getInstance() {
		if (instance == null) {
			if (nativeEnabled && GoogleLocationProvider.isPlayServicesAvailable()) {
				instance = new GoogleLocationProvider();
			} else {
				instance = new LocationProvider();
				
			}
		}
		return instance;
	}
	
	/**
	 * Always creates a new LocationProvider, whichever subclass this instance is.
	 */
	public Location getLastLocation() {
		return new LocationProvider().getLastLocation();
	}
	

	public abstract boolean isExpired(long timeOfFix);

	/**
	 * Pre-increment, so the first id returned is 1.
	 */
	public static long nextRequestId() {
		return ++requestCounter;
	}



	public abstract void setMinInterval(long intervalMillis);

	public abstract void stop();

	public abstract void start();

	/**
	 * Does nothing until getInstance has created the instance.
	 */
	public static void stopTracking() {
		if (instance != null) {
			instance.stop();
		}
	}

	public static void startTracking() {
		if (instance != null) {
			instance.start();
		}
	}

	private static boolean nativeEnabled = false;
	
	public static void enableNative(boolean value) {
		// Enables or disables native location as the argument requests.
		nativeEnabled = value;
	}
}
