package com.solvavo.api.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.android.SystemBarController;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.animation.FlexWidget;

/**
 * A screen: a flex container shown alone in the activity's view flipper. Forms are kept by id;
 * the ids of the forms shown, in order, make the back path.
 */
public class Form extends FlexWidget {
	public static final String ATTR_ON_SHOW = "postShow";
	public static final String ATTR_ON_HIDE = "onHide";
	public static final String ATTR_ON_DEVICE_MENU_CLICK = "onDeviceMenu";
	/**
	 * A form with this callback handles the back key itself.
	 */
	public static final String FORM_TABLE_KEY = "onDeviceBack";

	static final int EVENT_SHOW = 0;

	/**
	 * Static: the forms, the back path and the current form are shared by every Form.
	 */
	private static Hashtable forms = new Hashtable();
	private static Vector shownIds = new Vector();
	private static Form currentForm;

	public transient Function onShowFunction;
	public transient Function onHideFunction;
	public transient Function onDeviceMenuClickFunction;
	/**
	 * Callbacks go through the script handler instead of running at once.
	 */
	public boolean postCallbacks = true;
	private long shownAt;

	public Form(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
		super(properties, layoutProperties, platformProperties, false);
		// A form with no id is not kept and cannot be found by id.
		if (getID() != null) {
			forms.put(getID(), this);
		}
	}

	@Override
	public String getType() {
		return "kony.ui.Form";
	}

	public static Form findForm(String id) {
		// Hashtable throws on a null key, so a null id answers null.
		return id == null ? null : (Form) forms.get(id);
	}

	public static Form getForm(String id) {
		return findForm(id);
	}

	public static Form getCurrentForm() {
		return currentForm;
	}

	public static Form getCurrent() {
		return getCurrentForm();
	}

	/**
	 * The form shown before the current one, or null.
	 */
	public static String getPreviousFormId() {
		int size = shownIds.size();
		// With a, b and c shown this answers b; with one form or none it answers null.
		return size > 1 ? (String) shownIds.get(size - 2) : null;
	}

	public static void showForm(String id) {
		Form form = findForm(id);
		if (form != null) {
			form.show();
		}
	}

	/**
	 * Forgets the form; the current form stays on screen until another is shown.
	 */
	public static void removeForm(String id) {
		Form form = (Form) forms.remove(id);
		// show keeps each id on the back path at most once, so this removes it completely.
		shownIds.remove(id);
		if (form != null && form == currentForm) {
			currentForm = null;
		}
	}

	/**
	 * Drops the views of a form that is no longer shown; the next show builds them again.
	 */
	public static void release(Form form) {
		// The form on screen keeps its views.
		if (form != null && form != currentForm) {
			form.releaseWidget();
		}
	}

	/**
	 * Forgets the back path and the current form.
	 */
	public static void clearForms() {
		shownIds.clear();
		currentForm = null;
		KonyMain.currentFormId = null;
	}

	/**
	 * Drops the views of every form and forgets all forms.
	 */
	public static void releaseForms() {
		Enumeration all = forms.elements();
		while (all.hasMoreElements()) {
			((Form) all.nextElement()).releaseWidget();
		}
		forms.clear();
	}

	/**
	 * Shows this form in place of the current one: the current form gets its onHide, this form's
	 * view goes into the view flipper and the previous view leaves it, then postShow runs.
	 */
	public void show() {
		Form previous = currentForm;
		// Showing the current form again does nothing, so onHide and postShow do not run twice.
		if (previous == this) {
			return;
		}
		String id = getID();
		// A form that was removed is kept again when it is shown.
		if (id != null && forms.get(id) == null) {
			forms.put(id, this);
		}
		if (previous != null) {
			// The old form's onHide runs before this form goes on screen.
			new FormHideHandler(previous).onUpdate();
		}
		int index = shownIds.indexOf(id);
		// Going back to a form on the path drops every form after it: with a, b and c shown,
		// showing a leaves only a.
		if (index >= 0) {
			shownIds.setSize(index + 1);
		} else {
			shownIds.add(id);
		}
		currentForm = this;
		KonyMain.currentFormId = id;
		// getFormDuration counts from here.
		this.shownAt = SystemClock.uptimeMillis();
		KonyMain main = KonyMain.getActContext();
		if (main != null) {
			// With no activity the views are not swapped, but the form still becomes current.
			main.showFormView(this, previous, previous != null ? previous.widgetView : null);
		}
		applyStatusBarColor();
		applyNavigationBarColor();
		applyFullscreen();
		applySystemUiFlags();
		// Looper.myQueue needs a looper on this thread; without one, the idle step is skipped.
		if (Looper.myLooper() != null) {
			Looper.myQueue().addIdleHandler(new FormIdleHandler(this));
		}
		// postShow runs last, after the view and the system bars are in place.
		new FormShowHandler(this).performAction();
	}

	/**
	 * A UI-thread task that shows the form with the script's navigation context.
	 */
	public static Runnable showTask(Form form, Object context) {
		return new FormDispatchTask(form, context, EVENT_SHOW, null);
	}

	/**
	 * A UI-thread task that destroys the form.
	 */
	public static Runnable destroyTask(Form form, Object[] args) {
		return new FormInvokeTask(form, args);
	}

	public void showForm() {
		show();
	}

	/**
	 * The form's view, built on first use.
	 */
	public View getContentView() {
		return getWidget();
	}

	/**
	 * The child widget whose view has the focus, or null.
	 */
	public LuaWidget getCurrentWidget() {
		ArrayList all = getChildWidgets();
		for (int i = 0; i < all.size(); i++) {
			LuaWidget child = (LuaWidget) all.get(i);
			// hasFocus is also true for a view that contains the focused view, so a container
			// child matches.
			if (child.widgetView != null && child.widgetView.hasFocus()) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Milliseconds since the form was shown; reset starts the count again.
	 */
	public Long getFormDuration(boolean reset) {
		long now = SystemClock.uptimeMillis();
		// uptimeMillis stops in deep sleep, so time asleep is not counted.
		long duration = now - this.shownAt;
		if (reset) {
			this.shownAt = now;
		}
		return Long.valueOf(duration);
	}

	public float getAnimationProgress() {
		KonyMain main = KonyMain.getActContext();
		// With no activity, 1.
		return main != null ? main.animationProgress : 1f;
	}

	/**
	 * Runs the device menu callback of the form.
	 */
	public void onDeviceMenuClick() {
		new DeviceMenuHandler(this).onRefresh();
	}

	/**
	 * Event EVENT_SHOW shows the form; context is the navigation context the script passed.
	 */
	public void dispatchEvent(Object context, int event, Object arg) {
		if (event == EVENT_SHOW) {
			// A nil context leaves the earlier navigationContext in place.
			if (context != null && context != com.solvavo.vm.LuaNil.nil) {
				super.setTable("navigationContext", context);
			}
			show();
		}
	}

	/**
	 * Destroys the form: it is forgotten and its views and animations are released.
	 */
	public void reportAndCleanup(Object[] args) {
		reportUIEvent("FormDestroy", getID());
		// The form is forgotten before cleanup, so findForm no longer returns it.
		removeForm(getID());
		cleanup();
	}

	public void applyStatusBarColor() {
		SystemBarController.refreshStatusBarColor();
	}

	public void applyNavigationBarColor() {
		SystemBarController.refreshNavigationBarColor();
	}

	public void applyFullscreen() {
		SystemBarController.refreshFullscreen();
	}

	public void applySystemUiFlags() {
		SystemBarController.refreshSystemUiFlags();
	}
}
