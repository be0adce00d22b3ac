package app.animation;

/**
 * Told how a request ended: a status of the request (1002, 1011, 1012, 1015), a message and the
 * code the connection reported.
 */
public interface StatusListener
{
	/**
	 * code is the connection's own code, kept apart from the request status.
	 */
	public void onStatus(int status, String message, int code);
}
