package app.animation;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Finishes a connector in a fixed order: cleanup, release its persistent VM handle, then close
 * with 0L.
 */
final class DisposeAndCloseTask implements Runnable {

	private HttpConnector connector;

	DisposeAndCloseTask (HttpConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void run () {
		/** cleanup */
		connector.cleanup ();

		/** disposing the vmPersistent object */
		KonyJSVM.disposePersistent (connector.vmPersistent);

		/** calling the close api */
		connector.close (0L);
	}

}
