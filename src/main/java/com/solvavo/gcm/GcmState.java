package com.solvavo.gcm;

import android.app.NotificationManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Process-wide notification state: whether the app is running, the channel importance for a
 * notification priority, and the push callbacks set by the script.
 */
public final class GcmState {

	/**
	 * Push callbacks of the current script context; a reload drops them with the context.
	 */
	public static LuaTable pushCallbacks = null;

	private GcmState() {
	}

	/**
	 * 1 while the app is running; notifications then go to the script instead of the status bar.
	 */
	public static int getAppState() {
		// Read live from KonyMain, so the answer follows the app's current state.
		return KonyMain.appState;
	}

	/**
	 * Maps a notification priority (-2 min .. 2 max) to the importance of its channel.
	 */
	public static int getChannelImportance(int priority) {
		// Out-of-range priorities are clamped. Below -2 counts as min, and anything above 0 counts
		// as high; for example, 1 and 2 both give high.
		if (priority <= -2) {
			return NotificationManager.IMPORTANCE_MIN;
		} else if (priority == -1) {
			return NotificationManager.IMPORTANCE_LOW;
		} else if (priority == 0) {
			return NotificationManager.IMPORTANCE_DEFAULT;
		}
		return NotificationManager.IMPORTANCE_HIGH;
	}

	public static void reset() {
		// Called on reload, so callbacks of a dropped script context are never invoked.
		pushCallbacks = null;
	}
}
