/*
 * Runs a posted layout request: when run, it casts the stored row view to FlexContainer and calls
 * requestLayout on it.
 */
package app.animation;

final class RequestLayoutRunnable implements Runnable{


	private Object view;

	RequestLayoutRunnable(WidgetRecyclerAdapter adapter, Object obj){
		view = obj;
	}

	@Override
	public final void run() {
		((FlexContainer)view).requestLayout();
	}

}
