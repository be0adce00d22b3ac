/*
 * Single-method callback that receives an int progress value.
 */
package com.solvavo.api.ui;

interface OnProgressListener {
	public void onProgress(int progress);
}
