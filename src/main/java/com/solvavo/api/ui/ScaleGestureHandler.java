package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;

import app.animation.GestureScaleListener;

/**
 * A pinch detector for a container, with the listener that reports it.
 */
public final class ScaleGestureHandler {
	public int gestureType;
	public GestureScaleListener listener;
	public ScaleGestureDetector detector;

	ScaleGestureHandler(int fingers, GestureScaleListener listener) {
		// The finger count is kept as the gesture type.
		this.gestureType = fingers;
		this.listener = listener;
		// Built on the application context, so it holds no activity.
		this.detector = new ScaleGestureDetector(KonyMain.getAppContext(), listener);
	}
}
