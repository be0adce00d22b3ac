package app.animation;

import android.hardware.SensorEvent;

/**
 * Receives the orientation events that AccelerometerDispatcher fans out.
 */
public interface AccelerometerCallback
{
	/**
	 * sensorType tells which sensor produced the event passed along with it.
	 */
	void onEvent(int sensorType, SensorEvent event);
}
