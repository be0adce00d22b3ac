/*
 * Runnable that calls abort on the ResponseTypes object it was given at construction.
 */
package app.animation;

final class CancelTask implements Runnable {

	private ResponseTypes connector;

	CancelTask (ResponseTypes connector) {
		this.connector = connector;
	}

	@Override
	public final void run () {
		/** calling the abort API */
		connector.abort ();
	}
}
