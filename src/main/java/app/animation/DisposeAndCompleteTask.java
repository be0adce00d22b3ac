package app.animation;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Finishes a connector in a fixed order: cleanup, release its persistent VM handle, then complete
 * with 0L.
 */
final class DisposeAndCompleteTask implements Runnable
{

	private ResponseTypes connector;

	DisposeAndCompleteTask(ResponseTypes connector)
	{
		this.connector = connector;
	}

	@Override
	public final void run()
	{
		/** cleanup */
		connector.cleanup();

		/** disposing the vmPersistent object */
		KonyJSVM.disposePersistent(connector.vmPersistent);

		/** calling the complete api */
		connector.complete(0L);
	}

}
