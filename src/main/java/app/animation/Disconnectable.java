package app.animation;

/**
 * A running request that can be stopped.
 */
public interface Disconnectable
{
	/**
	 * Stops the request that is running now.
	 */
	public void abort();
}
