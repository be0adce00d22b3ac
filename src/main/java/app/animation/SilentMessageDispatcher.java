/*
 * Runnable that passes its stored Android message to method a of a newly created JavaScript VM
 * object, silently ignoring any exception.
 */
package app.animation;

import android.os.Message;

import com.solvavo.vmintf.KonyJavaScriptVM;

final class SilentMessageDispatcher implements Runnable
{

	private Message message;

	SilentMessageDispatcher(ResponseTypes connector, Message message)
	{
		this.message = message;
	}

	@Override
	public final void run()
	{

		try
		{
			KonyJavaScriptVM jsVM = new KonyJavaScriptVM();
			jsVM.a(message);
		}
		catch (Exception ex)
		{
			// Ignore if such an exception occurs
		}

	}

}
