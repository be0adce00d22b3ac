/*
 * Runnable that aborts the connector's current request if one is set, and does nothing when it is
 * null.
 */
package app.animation;

final class RequestAborter implements Runnable {

	private HttpConnector connector;

	RequestAborter (HttpConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void run () {
		/** aborting the current request */
		if (connector.currentRequest != null)
			connector.currentRequest.abort ();
	}
}
