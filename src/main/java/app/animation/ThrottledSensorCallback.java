/*
 * Delivers sensor events to a target through AccelerometerManager. It delivers on every event when
 * onChangeOnly is set, and otherwise at most once per frequency interval.
 */
package app.animation;

import android.hardware.SensorEvent;

final class ThrottledSensorCallback implements app.animation.SensorCallback
{
	private app.animation.AccelerometerManager owner;
	private Object target = null;
	private Object errorTarget = null;
	
	public ThrottledSensorCallback(app.animation.AccelerometerManager aMan, Object onEventTarget, Object onErrorTarget)
	{
		owner = aMan;
		target = onEventTarget;
		errorTarget = onErrorTarget;
	}
	
	@Override
	public final void onError(String message) 
	{
		if (errorTarget != null)
			app.animation.AccelerometerManager.reportError(owner, errorTarget, message);
	}
	
	@Override
	public final void onEvent(int accuracy, SensorEvent event) 
	{
		long timeStamp = 0;
		try 
		{
			timeStamp = System.currentTimeMillis();
			owner.lastTimestamp = timeStamp;
			
			// Throttle example: with frequency 100 and lastSampleTime 1000, an event at 1050 ms is
			// dropped and one at 1101 ms is delivered, which moves lastSampleTime to 1101.
			// lastTimestamp is updated even for dropped events.
			if ((target != null) && (owner.onChangeOnly))
			{
				app.animation.AccelerometerManager.deliverEvent(owner, target, event);
			}
			else if ((target != null) && (owner.lastTimestamp > (owner.lastSampleTime + owner.frequency)))
			{
				app.animation.AccelerometerManager.deliverEvent(owner, target, event);
				owner.lastSampleTime = owner.lastTimestamp;
			}
		}
		catch (Exception e) 
		{
			onError(e.getMessage());
			
		}
	}
}
