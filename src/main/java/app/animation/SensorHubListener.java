package app.animation;

import android.hardware.SensorEvent;

/**
 * Receives the events of the one sensor type it was registered for.
 */
public interface SensorHubListener
{
	/**
	 * sensorType repeats the registered type, and event carries that sensor's readings.
	 */
	abstract void onEvent(int sensorType, SensorEvent event);
}
