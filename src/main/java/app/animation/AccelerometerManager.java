/*
 * Singleton that subscribes to accelerometer events from SensorHub and fans each event out to a
 * list of SensorCallback subscriptions. Results reach script callbacks as messages with what = 1
 * posted to the KonyMain handler, with any payload table stored in the bundle under "key0". The
 * hardware sensor is registered when the first listener is added; when the list empties, it is
 * unregistered and the singleton is dropped. Each start method adds its new subscription before
 * removing the one it replaces, so the list does not empty during the swap. Shake detection runs
 * only while keyedValues holds a shake entry.
 */
package app.animation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class AccelerometerManager implements SensorHubListener {
	private static AccelerometerManager instance = null;

	OneShotSensorCallback simpleSubscription = null;
	private ThrottledSensorCallback frequencySubscription = null;
	SensorRelay filteredSubscription = null;

	private ArrayList listeners = null;
	boolean onChangeOnly = false;
	int frequency = 200;
	String shakeKey = "shake";
	HashMap keyedValues = null;

	float currentX = 0, currentY = 0, currentZ = 0;
	/**
	 * Starts at -1; resetShake later sets these to 0, so the first change is measured against
	 * zero.
	 */
	float lastX = -1, lastY = -1, lastZ = -1;
	long lastTimestamp = 0, lastSampleTime = 0;

	int shakeCount = 0;
	long shakeStartTime = 0;
	long lastEventTime;

	private AccelerometerManager() {
		listeners = new ArrayList();
		SensorHub.getInstance().addListener(Sensor.TYPE_ACCELEROMETER, this);
	}

	// Posts the callback registered for the shake key when two large changes arrive in quick succession.
	static void processEvent(AccelerometerManager manager, SensorEvent event) {
		if (manager.keyedValues != null && manager.keyedValues.size() > 0) {
			Set keys = manager.keyedValues.keySet();
			int size = keys.size();
			String[] names = (String[]) keys.toArray(new String[size]);
			for (int i = 0; i < size; i++) {
				if (names[i].equalsIgnoreCase(manager.shakeKey)) {
					manager.currentX = event.values[0];
					manager.currentY = event.values[1];
					manager.currentZ = event.values[2];
					// Compares the sum of the axes, not each axis: a current sum of 25 against a
					// last sum of 12 differs by 13, which is above 10 and counts as a large
					// change.
					if (Math.abs(manager.currentX + manager.currentY + manager.currentZ
							- manager.lastX - manager.lastY - manager.lastZ) > 10.0F) {
						long now = System.currentTimeMillis();
						// The first large change opens the shake window, so its own gap below is
						// 0.
						if (manager.shakeStartTime == 0L) {
							manager.shakeStartTime = now;
							manager.lastEventTime = now;
						}
						// Changes less than 300 ms apart are counted; a longer gap clears all
						// shake state.
						if (now - manager.lastEventTime < 300L) {
							manager.lastEventTime = now;
							manager.shakeCount++;
							manager.lastX = manager.currentX;
							manager.lastY = manager.currentY;
							manager.lastZ = manager.currentZ;
							// Example: changes at t=0 and t=150 give count 2 with 150 < 200, so
							// the callback is posted. A second change at t=250 gives count 2 but
							// no post, and further counts also fail until a gap of 300 ms or more
							// resets the window.
							if (manager.shakeCount >= 2 && now - manager.shakeStartTime < 200L) {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = manager.keyedValues.get(manager.shakeKey);
								KonyMain.getHandler().sendMessage(message);
								manager.resetShake();
							}
						} else {
							manager.resetShake();
						}
					}
				}
			}
		}
	}

	static void deliverEvent(AccelerometerManager manager, Object callback, SensorEvent event) {
		if (callback != null) {
			LuaTable table = new LuaTable();
			table.setTable("x", new Double(event.values[0]));
			table.setTable("y", new Double(event.values[1]));
			table.setTable("z", new Double(event.values[2]));
			// The sensor timestamp is passed as a Double, like the axis values.
			table.setTable("timestamp", new Double(event.timestamp));
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle bundle = new Bundle();
			bundle.putSerializable("key0", table);
			message.setData(bundle);
			KonyMain.getHandler().sendMessage(message);
		}
	}

	/**
	 * Sends the callback a table whose only entry is the error text under "message", using the
	 * same message and bundle layout as deliverEvent.
	 */
	static void reportError(AccelerometerManager manager, Object callback, String errorMessage) {
		if (callback != null) {
			LuaTable table = new LuaTable();
			table.setTable("message", errorMessage);
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle bundle = new Bundle();
			bundle.putSerializable("key0", table);
			message.setData(bundle);
			KonyMain.getHandler().sendMessage(message);
		}
	}

	private void addListener(SensorCallback listener) {
		listeners.add(listener);
		// Only the first listener starts the hardware sensor; a startup failure becomes LuaError
		// code 100.
		if (listeners.size() == 1) {
			try {
				SensorHub.getInstance()
						.registerSensor(Sensor.TYPE_ACCELEROMETER);
			} catch (Exception e) {
				throw new LuaError(100, "Error",
						"Error in starting Accelerometer." + e.getMessage());
			}
		}
	}

	/**
	 * Created lazily; because removeListener clears the field, the next call builds a new
	 * instance, which registers with the hub again.
	 */
	public static AccelerometerManager getInstance() {
		if (instance == null) {
			instance = new AccelerometerManager();
		}
		return instance;
	}

	final void resetShake() {
		shakeStartTime = 0;
		shakeCount = 0;
		lastEventTime = 0;
		lastX = 0.0f;
		lastY = 0.0f;
		lastZ = 0.0f;
	}

	@Override
	public final void onEvent(int event_id, SensorEvent sensor_event) {
		if (event_id == Sensor.TYPE_ACCELEROMETER) {
			try {
				// Iterates over an array copy, so a callback can remove listeners without
				// disturbing the loop.
				for (Object listener : listeners.toArray()) {
					((SensorCallback) listener).onEvent(
							Sensor.TYPE_ACCELEROMETER, sensor_event);
				}
			} catch (Exception e) {
				// On any exception, every listener gets onError, including those already notified
				// of this event.
				String message = e.getMessage();
				for (int i = 0, sz = listeners.size(); i < sz; i++) {
					((SensorCallback) listeners.get(i)).onError(message);
				}
			}
		}
	}

	public final void startMonitoring(Object cbfunc, Object tablesetup,
			Object callbackFn) {
		LuaTable setupTbl = (LuaTable) tablesetup;
		if (setupTbl != null) {
			Object tmpObj = setupTbl.getTable("frequency");
			if (tmpObj != null && tmpObj != LuaNil.nil) {
				int tmp = ((Double) tmpObj).intValue();
				// A negative frequency keeps the previous value, which starts at 200.
				this.frequency = (tmp < 0 ? this.frequency : tmp);
			}
			tmpObj = setupTbl.getTable("onchange");
			if (tmpObj != null && tmpObj != LuaNil.nil) {
				this.onChangeOnly = ((Boolean)tmpObj).booleanValue();
			}
			tmpObj = setupTbl.getTable("threshold");
			if (tmpObj != null && tmpObj != LuaNil.nil) {
				float threshold = ((Number) tmpObj).floatValue();
			}
		}
		ThrottledSensorCallback previous = frequencySubscription;
		frequencySubscription = new ThrottledSensorCallback(this, cbfunc,
				callbackFn);
		// Adding before removing the old subscription keeps the list non-empty, so the sensor
		// stays registered; the direct list removal also skips removeListener's teardown.
		this.addListener(frequencySubscription);
		if (previous != null) {
			listeners.remove(previous);
		}
	}

	public final void removeListener(SensorCallback listener) {
		listeners.remove(listener);
		// The last removal stops the sensor and discards the singleton.
		if (listeners.size() <= 0) {
			SensorHub.getInstance().unregisterSensor(Sensor.TYPE_ACCELEROMETER);
			AccelerometerManager.instance = null;
		}
	}

	public final void startSimpleMonitoring(Object requestTable, Object reqIndex) {
		simpleSubscription = new OneShotSensorCallback(this, requestTable, reqIndex);
		this.addListener(simpleSubscription);
	}

	public final void startFilteredMonitoring(Object tableobj) {
		LuaTable inpTable = (LuaTable) tableobj;
		if (inpTable != null) {
			// Entries are merged into keyedValues, so keys from earlier calls remain.
			Hashtable inpMap = inpTable.map;
			if (inpMap != null && inpMap.size() > 0) {
				if (keyedValues == null) {
					keyedValues = new HashMap();
				}
				Set s = inpMap.keySet();
				Iterator iter = s.iterator();
				while (iter.hasNext()) {
					String str = (String) iter.next();
					// Each key is cast to String.
					keyedValues.put(str, inpMap.get(str));
				}
			}
		}
		SensorRelay previousRelay = filteredSubscription;
		filteredSubscription = new SensorRelay(this);
		this.addListener(filteredSubscription);
		if (previousRelay != null) {
			listeners.remove(previousRelay);
		}
	}

	public final void removeKeys(Object tableobj) {
		LuaTable inpTable = (LuaTable) tableobj;
		if (inpTable != null) {
			// Key names to drop are taken from the table's array part.
			Vector list = inpTable.list;
			if (keyedValues != null) {
				if (list != null) {
					int sz = list.size();
					for (int i = 0; i < sz; ++i)
						keyedValues.remove(list.get(i));
					// Once no keys remain, the relay subscription is removed as well, which may
					// tear down the whole manager.
					if (keyedValues.size() <= 0 && filteredSubscription != null)
						this.removeListener(filteredSubscription);
				}
			}
		}
	}

	public final void stopMonitoringAcceleration() {
		// Removes only the throttled subscription; one-shot and relay subscriptions keep running.
		if (frequencySubscription != null) {
			this.removeListener(frequencySubscription);
		}
	}
}
