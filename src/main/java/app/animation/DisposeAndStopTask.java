package app.animation;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Finishes a connector in a fixed order: cleanup, release its persistent VM handle, then stop with
 * 0L.
 */
final class DisposeAndStopTask implements Runnable {

	private HttpConnector connector;

	DisposeAndStopTask (HttpConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void run () {
		/** cleanup */
		connector.cleanup ();

		/** disposing the vmPersistent object */
		KonyJSVM.disposePersistent (connector.vmPersistent);

		/** calling the stop API */
		connector.stop (0L);
	}
}
