/*
 * Runnable that, when run, disconnects the given connection's underlying HTTP connection and
 * closes its response stream if one exists.
 */
package app.animation;

final class DisconnectTask implements Runnable {
	private HttpConnection connection;

	DisconnectTask(HttpConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		if (connection.connection != null) {
			connection.connection.disconnect();
			LuaValues.closeQuietly(connection.responseStream);
		}
	}
}
