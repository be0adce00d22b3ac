/*
 * Reports a dialog cancel to the DialogController's result listener: false when its dialogType is
 * 2, true for every other type, and nothing when no listener is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogControllerCancelListener implements DialogInterface.OnCancelListener{
	
	private DialogController dialog;
	
	DialogControllerCancelListener(DialogController dialog){
		this.dialog = dialog;
	}
	
	public void onCancel(DialogInterface di) {
		if(dialog.resultListener != null){
			if(dialog.dialogType == 2)
				this.dialog.resultListener.onResult(false);
			else
				this.dialog.resultListener.onResult(true);
		}
	}

}
