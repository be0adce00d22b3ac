/*
 * Counts started activities across the process through lifecycle callbacks that are registered
 * once on the Application. It notifies every listener when that count moves from 0 to 1 and from 1
 * to 0.
 */
package com.wellato.sdk.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners when the app comes to the foreground (its first activity starts) and when it
 * goes to the background (its last started activity stops). One instance per process.
 */
class ApplicationStatus implements Application.ActivityLifecycleCallbacks {

	interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private static ApplicationStatus instance = null;
	public List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private int startedActivities = 0;

	/**
	 * Synchronized so that two first callers cannot each create and register an instance.
	 * Registration goes through the application context, so any Context of the app works.
	 */
	static synchronized ApplicationStatus get(Context context) {
		if (instance == null) {
			instance = new ApplicationStatus();
			((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Post-increment, so the listeners fire only when the count was 0 before this start. For
		// example, 0 to 1 notifies the listeners, but 1 to 2 notifies nobody.
		if (startedActivities++ == 0) {
			for (Listener listener : listeners) {
				listener.onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The guard keeps the count from going below zero when a stop arrives without a counted
		// start, such as for an activity started before registration.
		if (startedActivities > 0 && --startedActivities == 0) {
			for (Listener listener : listeners) {
				listener.onBecameBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
