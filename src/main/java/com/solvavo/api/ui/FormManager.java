package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Forms of the hybrid mode: pages in one of two web views, the SPA view (load modes other than 2)
 * and the dynamic view (load mode 2). Until a view's page has rendered the form waits for its
 * render result; after that the page is asked to show the form. The views are used on the UI
 * thread, so each step is posted there.
 */
public final class FormManager {
	/**
	 * Both views are shared by every hybrid form; getWebView picks one by load mode.
	 */
	static HybridWebView spaView;
	static HybridWebView dynamicView;
	/**
	 * The ready flags stay false until a view's first render result.
	 */
	static boolean dynamicReady = false;
	static String spaFormId;
	private static boolean spaReady = false;

	final String formId;
	final int loadMode;
	private boolean rendered = false;

	public FormManager(String formId, int loadMode) {
		this.formId = formId;
		this.loadMode = loadMode;
	}

	/**
	 * Makes the two views with the start pages of their forms; on the UI thread.
	 */
	public static void createViews(Context context, String spaUrl, String dynamicUrl) {
		spaView = new HybridWebView(context, spaUrl);
		dynamicView = new HybridWebView(context, dynamicUrl);
		// New views start out not ready.
		spaReady = false;
		dynamicReady = false;
	}

	static void setSpaReady(boolean ready) {
		spaReady = ready;
	}

	/**
	 * The form shown in the SPA view is the activity's current form.
	 */
	static void setCurrentForm(String id) {
		KonyMain.currentFormId = id;
	}

	final HybridWebView getWebView() {
		return loadMode == 2 ? dynamicView : spaView;
	}

	final void setRendered(boolean rendered) {
		this.rendered = rendered;
	}

	/**
	 * Loads the form's view ahead of showing it; the first render marks the view ready.
	 */
	public final void load() {
		getWebView().setRenderListener(new SpaResultHandler(this));
		if (loadMode == 2) {
			KonyMain.postTask(new DynamicWidgetTask());
		} else {
			// spaFormId is set before the task is posted, so it names this form by the time the
			// task runs.
			spaFormId = formId;
			KonyMain.postTask(new SpaWidgetTask(this));
		}
	}

	/**
	 * Shows the form: a rendered page is asked at once; otherwise the view is put on screen and
	 * loaded, and its first render marks it ready (in render mode 3 the native form of the same
	 * id is shown then).
	 */
	public final void show() {
		if (loadMode == 2) {
			if (dynamicReady) {
				KonyMain.postTask(new ShowDynamicFormTask(formId));
			} else {
				// The render listener is replaced before loading, so the coming render goes to
				// this handler.
				dynamicView.setRenderListener(new DynamicCloseHandler());
				KonyMain.postTask(new DynamicWidgetTask());
			}
		} else {
			spaFormId = formId;
			if (spaReady) {
				// Once the page is ready, the current form changes at once.
				setCurrentForm(formId);
				KonyMain.postTask(new ShowSpaFormTask(formId));
			} else {
				spaView.setRenderListener(new FormLoadResultHandler(this));
				KonyMain.postTask(new SpaWidgetFetchTask());
			}
		}
	}

	/**
	 * Loads the form's page again; the view is ready again after its next render.
	 */
	public final void reload() {
		if (loadMode == 2) {
			dynamicReady = false;
			dynamicView.setRenderListener(new DynamicCloseHandler());
			KonyMain.postTask(new DynamicFormGlTask(formId));
		} else {
			// The view is not ready until the reload renders, so show waits for it meanwhile.
			setSpaReady(false);
			spaView.setRenderListener(new SpaCloseHandler());
			// The page counts as not loaded until it loads again.
			spaView.pageLoaded = false;
			KonyMain.postTask(new SpaWidgetFetchTask());
		}
	}

	/**
	 * Reloads the dynamic forms' page.
	 */
	public static void reloadDynamic() {
		dynamicReady = false;
		dynamicView.setRenderListener(new DynamicCloseHandler());
		KonyMain.postTask(new DynamicGlTask());
	}

	/**
	 * Calls a function of the dynamic page with the table as its argument.
	 */
	public static void executeFunction(String name, LuaTable args) {
		KonyMain.postTask(new ExecuteFunctionTask(args, name));
	}
}
