/*
 * Runnable that asks its layout host to lay out again.
 */
package app.animation;

final class LayoutRequester implements Runnable {
	private LayoutHost host;

	LayoutRequester(LayoutHost host){
		this.host = host;
	}
	
	@Override
	public final void run() {
		host.requestLayout();
		
	}

}
