/*
 * Pooled APM event records. obtain reuses a released instance from a synchronized pool or creates
 * a new one, and fills formId from the current form when an activity context exists. recycle
 * clears the string fields and hands the event back to the pool.
 */
package com.solvavo.apm;

import android.support.v4.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent {
	/**
	 * Holds at most 30 released events; releases beyond that are not kept by the pool.
	 */
	private static final Pools.SynchronizedPool pool = new Pools.SynchronizedPool(30);

	public String eventType;
	public String subEventType;

	public String formId;
	public String widgetId;
	public String flowTag;

	public String metaData;
	public Object target;

	private KonyAPMEvent() {

	}

	public static KonyAPMEvent obtain() {
		KonyAPMEvent evt = (KonyAPMEvent) pool.acquire();
		if (evt == null) {
			evt = new KonyAPMEvent();
		}

		evt.formId = KonyMain.getActivityContext() != null ? KonyMain
				.getCurrentFormId() : null;

		return evt;
	}

	public static KonyAPMEvent obtain(String eventType, String subEventType) {
		KonyAPMEvent evt = obtain();
		evt.eventType = eventType;
		evt.subEventType = subEventType;
		return evt;
	}

	public static KonyAPMEvent obtain(String widgetId, String eventType,
			String subEventType) {
		KonyAPMEvent evt = obtain();
		evt.widgetId = widgetId;
		evt.eventType = eventType;
		evt.subEventType = subEventType;
		return evt;
	}

	/**
	 * Callers must not touch an event after recycle, because a later obtain may hand out the same
	 * instance.
	 */
	public void recycle() {
		eventType = null;
		subEventType = null;
		formId = null;
		widgetId = null;
		flowTag = null;
		metaData = null;

		pool.release(this);
	}
}
