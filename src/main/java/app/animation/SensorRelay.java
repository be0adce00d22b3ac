/*
 * Forwards sensor readings to AccelerometerManager.processEvent, but only while the manager has a
 * filtered subscription and a non-empty keyedValues table; errors are ignored.
 */
package app.animation;

import android.hardware.SensorEvent;

final class SensorRelay implements SensorCallback
{
	private AccelerometerManager owner;
	
	SensorRelay(AccelerometerManager widgetAnimator)
	{
		owner = widgetAnimator;
	}

	@Override
	public final void onError(String message) 
	{
		
	}
	
	@Override
	public final void onEvent(int accuracy, SensorEvent event) 
	{
		try 
		{
			if (owner.filteredSubscription != null)
			{
				if ((owner.keyedValues != null) && (owner.keyedValues.size() > 0))
				{
					AccelerometerManager.processEvent(owner, event);
				}
			}
		}
		catch (Exception e) 
		{
		}
	}
}
