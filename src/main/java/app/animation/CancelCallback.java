package app.animation;

/**
 * Told when the user cancels a picker (back key or tap outside).
 */
public interface CancelCallback {
	/**
	 * Called only for a cancel by back key or a tap outside.
	 */
	void onCancel();
}
