/*
 * Single-method callback that receives an action as a string.
 */
package app.animation;

public interface StringEventListener {
	 void onEvent(String action);
}
