/*
 * Wraps the Android SensorManager as one shared listener. It records which sensor types the device
 * has and routes each reading to the single SensorHubListener registered for its type.
 * registerSensor starts delivery for a supported type at the normal rate. unregisterSensor drops
 * that type's listener and stops all delivery once no listener remains.
 */
package app.animation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import com.solvavo.android.KonyMain;

import java.util.Iterator;
import java.util.List;

public final class SensorHub implements SensorEventListener
{
	private static SensorHub instance = null;
	private SensorManager sensorManager = null;
	/**
	 * Holds one listener per sensor type, so adding a second listener for the same type replaces
	 * the first.
	 */
	private SparseArray listeners = new SparseArray();
	private Context mContext = null;
	/**
	 * Static set of the device's sensor types, keyed and valued by the type number and filled when
	 * a hub is constructed.
	 */
	public static SparseArray supportedSensors = new SparseArray();
	
	/**
	 * Constructor for Singleton Design pattern.
	 */
	public SensorHub()
	{
		mContext = KonyMain.getAppContext();
		
		sensorManager = (SensorManager) mContext.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		loadSupportedSensors();
	}
	
	/**
	 * Provides the singleton instance of the sensor hub.
	 */
	public static SensorHub getInstance()
	{
		if (instance == null)
		{
			instance = new SensorHub();
		}
		return instance;
	}
	
	/**
	 * Method to load all sensors into the sparse Array
	 */
	private void loadSupportedSensors()
	{
		List deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		int sensorType;
		Sensor sensor;
		for (Iterator iter = deviceSensors.iterator(); iter.hasNext();)
		{
			 sensor = (Sensor) iter.next();
			 sensorType = sensor.getType();
			 supportedSensors.put(sensorType, sensorType);
		}
	}

	public final void unregisterSensor(int sensorType)
	{
		listeners.remove(sensorType);
		// unregisterListener called without a sensor stops this listener for every sensor, so it
		// runs only after no type has a listener left.
		if (listeners.size() <= 0)
			sensorManager.unregisterListener((SensorEventListener) this);
	}
	
	public final void registerSensor(int sensortype)
	throws Exception
	{
		Sensor sensor = null;
		// An unsupported type is ignored, and the call returns without registering anything.
		if (supportedSensors.get(sensortype) != null)
		{
			sensor = sensorManager.getDefaultSensor(sensortype);
			sensorManager.registerListener((SensorEventListener) this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public final void addListener(int sensortype, SensorHubListener callback)
	{
		listeners.put(sensortype, callback);
	}
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}
	
	@Override
	public final void onSensorChanged(SensorEvent sensorEvent) 
	{
		int sensorType;
		SensorHubListener listener = null;
		// Exceptions from the lookup or from the listener are caught and ignored here.
		try
		{
			sensorType = sensorEvent.sensor.getType();
			listener = (SensorHubListener) listeners.get(sensorType);
			if (listener != null)
			{
				listener.onEvent(sensorType, sensorEvent);
			}
		}
		catch (Exception e)
		{
		}
	}
}
