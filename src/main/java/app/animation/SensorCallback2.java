package app.animation;

import android.hardware.SensorEvent;

/**
 * Receives the events of the one sensor type it was registered for.
 */
public interface SensorCallback2
{
	abstract void onEvent(int sensorType, SensorEvent event);
}
