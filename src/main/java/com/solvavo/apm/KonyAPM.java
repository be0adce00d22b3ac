/*
 * Keeps a static active flag and a lazily created list of IKonyAPMProvider listeners; null
 * listeners are ignored and duplicates are kept.
 */
package com.solvavo.apm;

import java.util.ArrayList;

public final class KonyAPM {

	private static boolean active = false;

	/**
	 * Stays null until the first registration, and getListenerCount reports 0 while it is null.
	 */
	static ArrayList listeners = null;

	static void setActive(boolean value) {
		active = value;
	}

	public static boolean isActive() {
		return active;
	}

	public static int getListenerCount() {
		return listeners != null ? listeners.size() : 0;
	}

	public static void registerListener(IKonyAPMProvider listener) {
		if (listener != null) {
			if (listeners == null) {
				listeners = new ArrayList();
			}
			listeners.add(listener);
		}
	}

	public static void unregisterListener(IKonyAPMProvider listener) {
		if (listener != null && listeners != null) {
			listeners.remove(listener);
		}
	}
}
