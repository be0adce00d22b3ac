/*
 * Callbacks announcing that a network connection has come up or gone down.
 */
package app.animation;

public interface ConnectionListener 
{
	public void onConnected();
	public void onDisconnected();
}
