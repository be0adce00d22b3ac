/*
 * Runnable that creates a new JavaScript VM object on each run and passes it the stored Android
 * message through its method a. Any exception has its stack trace printed.
 */
package app.animation;

import android.os.Message;

import com.solvavo.vmintf.KonyJavaScriptVM;

final class MessageDispatcher implements Runnable {

	private Message message;

	MessageDispatcher (HttpConnector connector, Message message) {
		this.message = message;
	}

	@Override
	public final void run () {

		try {
			KonyJavaScriptVM jsVM = new KonyJavaScriptVM ();
			jsVM.a (message);
		}
		catch (Exception ex) {
			ex.printStackTrace ();
		}

	}
}
