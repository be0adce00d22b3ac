/*
 * Handles the OK button: dismisses the dialog first, then reports false to the DialogController's
 * result listener when one is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener{

	private DialogController dialog;
	
	DialogOkListener(DialogController dialog){
		this.dialog = dialog;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(this.dialog.resultListener != null)
			this.dialog.resultListener.onResult(false);	
	}

}
