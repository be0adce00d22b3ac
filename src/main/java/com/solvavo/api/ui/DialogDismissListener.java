/*
 * When the select dialog closes, asks the host list's container to lay itself out again.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	private SelectDialogOpener owner;

	DialogDismissListener(SelectDialogOpener owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.owner.host.container.requestLayout();
	}
}
