package app.animation;

import java.util.concurrent.TimeUnit;

/**
 * With a threshold of 0 ms, every connection that is currently idle qualifies and gets closed.
 */
final class IdleConnectionCloser implements Runnable {

	@Override
	public final void run () {
		/**
		 * Close connections which have been idle for more than the specified
		 * time interval
		 */
		HttpConnector.connectionManager.closeIdleConnections (0, TimeUnit.MILLISECONDS);
	}
}
