package app.animation;

/**
 * Receives the response of a request line by line.
 */
public interface DataListener
{
	/**
	 * Called once per line, in the order the lines arrive.
	 */
	public void onData(int type, String line);
}
