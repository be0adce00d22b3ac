/*
 * Fans orientation readings from the shared SensorHub out to registered AccelerometerCallback
 * objects through one lazily created instance. Building the instance subscribes it to the hub; the
 * first added callback starts the orientation sensor, and removing the last one stops the sensor
 * and drops the instance, so the next getInstance builds and subscribes a fresh one.
 */
package app.animation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.solvavo.vm.LuaError;

import java.util.ArrayList;

public final class AccelerometerDispatcher implements SensorHubListener
{
	private static AccelerometerDispatcher instance = null;
	private ArrayList callbacks = new ArrayList();
	
	/**
	 * private Constructor for Singleton Design pattern.
	 */
	private AccelerometerDispatcher()
	{
		// Subscribing here routes orientation events to this instance as soon as it exists, but
		// the sensor itself is started only in addCallback.
		SensorHub.getInstance().addListener(Sensor.TYPE_ORIENTATION, this);
	}
	
	/**
	 * Provides the singleton instance of the dispatcher.
	 */
	public static AccelerometerDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new AccelerometerDispatcher();
		}
		return instance;
	}

	public final void addCallback(AccelerometerCallback callback)
	{
		if (!callbacks.contains(callback))
		{
			callbacks.add(callback);
			// Only the step from zero to one callback starts the sensor; a failure reaches the
			// script as a LuaError with code 100.
			if (callbacks.size() == 1)
			{
				try
				{
					SensorHub.getInstance().registerSensor(Sensor.TYPE_ORIENTATION);
				}
				catch (Exception e)
				{
					throw new LuaError("Error in starting Sensor Manager. " + e.getMessage(), 100);
				}
			}
		}
	}
	
	@Override
	public final void onEvent(int sensorEvent, SensorEvent event) 
	{
		/**
		 * Notify all the callbacks here
		 */
		if (sensorEvent == Sensor.TYPE_ORIENTATION)
		{
			try
			{
				// The count is read once before the loop and null entries are skipped; an
				// exception from any callback ends delivery of that event.
				int callbackCount = callbacks.size();
				AccelerometerCallback callbackRef = null;
				for (int i = 0; i < callbackCount; i++)
				{
					callbackRef = (AccelerometerCallback) callbacks.get(i);
					if (callbackRef != null)
						((AccelerometerCallback) callbackRef).onEvent(Sensor.TYPE_ORIENTATION, event);
				}
			}
			catch (Exception exception)
			{
				exception.getMessage();
				int count = callbacks.size();
				for (int i = 0; i < count; i++)
				{
					callbacks.get(i);
				}
			}
		}
	}
	
	public final void removeCallback(Object callback)
	{
		callbacks.remove(callback);
		// When the list becomes empty, even after removing a callback that was never added, the
		// sensor type is unregistered and the instance is discarded.
		if (callbacks.size() <= 0)
		{
			SensorHub.getInstance().unregisterSensor(Sensor.TYPE_ORIENTATION);
			instance = null;
		}
	}
}
