/*
 * Receiver for a sensor reading or for an error message from the sensor layer.
 */
package app.animation;

import android.hardware.SensorEvent;

public interface SensorCallback
{
	abstract void onEvent(int sensorType, SensorEvent event);
	abstract void onError(String errorMessage);
}
