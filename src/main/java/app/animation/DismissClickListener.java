/*
 * Dialog click listener that dismisses the dialog for any button; its constructor ignores the
 * bridge it is given.
 */
package app.animation;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	DismissClickListener(ModernPlatformBridge bridge)
	{
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
