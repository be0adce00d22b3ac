package app.animation;

/**
 * Told how many bytes of a request body are written out of the total.
 */
public interface ProgressListener
{
	/**
	 * Called with the count of body bytes written so far and the total body size.
	 */
	public void onProgress(long written, long total);
}
