package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import java.io.File;

/**
 * The temporary files of the app: the plain files of its cache folder. The folders in it (the
 * HTTP response cache) are left alone.
 */
public final class TempFileCache {
	private static TempFileCache instance;

	private TempFileCache() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized TempFileCache getInstance() {
		if (instance == null) {
			instance = new TempFileCache();
		}
		return instance;
	}

	/**
	 * Deletes the temporary files (on reload).
	 */
	public final void cleanup() {
		File[] files = KonyMain.getAppContext().getCacheDir().listFiles();
		// listFiles returns null when the folder cannot be listed, which ends the loop at once.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				// The result is ignored; a file that cannot be deleted stays.
				files[i].delete();
			}
		}
	}
}
