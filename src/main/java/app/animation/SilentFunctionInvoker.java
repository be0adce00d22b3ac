package app.animation;

import com.solvavo.vm.Function;

/**
 * Same as FunctionInvoker, except that every failure, including a bad cast, is discarded without
 * output.
 */
final class SilentFunctionInvoker implements Runnable {

	private ResponseTypes connector;
	private Object callback;

	SilentFunctionInvoker (ResponseTypes connector, Object callback) {
		this.connector = connector;
		this.callback = callback;
	}

	@Override
	public final void run () {

		try {
			// The connector object is passed to the lua callback function
			((Function) callback).execute (new Object[] { connector, });

		}
		catch (Exception ex) {
			// Ignore if such an exception occurs
		}

	}

}
