package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Told the activity's lifecycle callbacks once added to ActivityLifeCycleManager.
 */
public interface KonyActivityLifeCycleListener {

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	/**
	 * Same arguments as Activity.onActivityResult. Each listener sees every request code and must
	 * pick out its own.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
