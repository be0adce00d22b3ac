package app.animation;

import android.hardware.SensorEvent;

/**
 * Delivers one event, then unregisters itself so no further events arrive.
 */
final class OneShotSensorCallback implements SensorCallback
{
	private AccelerometerManager owner;
	private Object target = null;
	private Object errorTarget = null;
	
	public OneShotSensorCallback(AccelerometerManager aMan, Object onEventTarget, Object onErrorTarget)
	{
		owner = aMan;
		target = onEventTarget;
		errorTarget = onErrorTarget;
	}
	
	@Override
	public final void onError(String message) 
	{
		if (errorTarget != null)
		{
			AccelerometerManager.reportError(owner, errorTarget, message);
		}
	}
	
	@Override
	public final void onEvent(int accuracy, SensorEvent event) 
	{
		try 
		{
			/**
			 * If subscription is not null, Call the callback and then remove the
			 * listener as it is a one shot
			 */
			if (owner.simpleSubscription != null)
			{
				AccelerometerManager.deliverEvent(owner, target, event);
				// Targets are cleared before removal so a late event or error cannot reach them
				// again.
				target = null;
				errorTarget = null;
				owner.removeListener(this);
			} 
		}
		catch (Exception e) 
		{
			onError(e.getMessage());
		}
	}
}
