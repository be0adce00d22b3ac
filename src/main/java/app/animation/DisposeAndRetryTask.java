package app.animation;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Finishes a connector in a fixed order: cleanup, release its persistent VM handle, then retry
 * with 0L.
 */
final class DisposeAndRetryTask implements Runnable
{

	private ResponseTypes connector;

	DisposeAndRetryTask(ResponseTypes connector)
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

		/** calling the retry API */
		connector.retry(0L);
	}
}
