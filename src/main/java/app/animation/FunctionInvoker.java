package app.animation;

import com.solvavo.vm.Function;

/**
 * Calls a script callback with the connector as its only argument. Failures are printed and never
 * reach the executing thread.
 */
final class FunctionInvoker implements Runnable {

	private HttpConnector connector;
	private Object callback;

	FunctionInvoker (HttpConnector connector, Object callback) {
		this.connector = connector;
		this.callback = callback;
	}

	@Override
	public final void run () {

		// A callback that is not a Function fails the cast here and is caught like any other
		// exception.
		try {
			/**
			 * The connector object is passed to the lua callback function
			 */
			((Function) callback).execute (new Object[] { connector });
		}
		catch (Exception ex) {
			ex.printStackTrace ();
		}

	}
}
