package com.solvavo.api.ui;

import android.app.ProgressDialog;

import com.solvavo.android.KonyMain;

/**
 * The blocking busy indicator over the activity, with an optional message; while it shows, the
 * user cannot work with the form.
 */
public final class AudioCache {
	private static AudioCache instance;
	private ProgressDialog dialog;
	private String message = "";

	private AudioCache() {
	}

	public static synchronized AudioCache getInstance() {
		if (instance == null) {
			instance = new AudioCache();
		}
		return instance;
	}

	public final void setMessage(String message) {
		this.message = message;
		if (this.dialog != null) {
			this.dialog.setMessage(message);
		}
	}

	public final void show() {
		if (this.dialog == null) {
			this.dialog = new ProgressDialog(KonyMain.getActContext());
			// Not cancelable, so Back cannot close it; only dismiss or clear does.
			this.dialog.setCancelable(false);
			this.dialog.setIndeterminate(true);
		}
		// Set on every show, because setMessage before the dialog exists only stores the text.
		this.dialog.setMessage(this.message);
		this.dialog.show();
	}

	public final void dismiss() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			// Dropped on dismiss so the next show builds a dialog on the activity current at that
			// time.
			this.dialog = null;
		}
	}

	public static synchronized boolean isActive() {
		return instance != null && instance.dialog != null && instance.dialog.isShowing();
	}

	/**
	 * Closes the indicator and forgets it (on reload).
	 */
	public static synchronized void clear() {
		if (instance != null) {
			instance.dismiss();
			instance = null;
		}
	}
}
