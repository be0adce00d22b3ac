/*
 * A script-side transform object for a LuaWidget that records at most one scale, one translate and
 * one rotate call, each new call replacing the last. getMatrix turns them into an android Matrix
 * built on a copy of the widget's view matrix, and loadState decomposes that matrix into the
 * rotation, scale and translation fields that the getters return. The fromView constructor instead
 * copies the view's current properties. The matrix is cached per widget and rebuilt only when a
 * different widget is passed. A transform made from a VM handle releases that persistent handle
 * when finalized.
 */
package app.animation;

import android.graphics.Matrix;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;

public final class WidgetTransform extends KonyJSObject {
	private boolean fromView = false;
	private LuaWidget widget;
	private Matrix matrix;
	private ArrayList rotations;
	private ArrayList scales;
	private ArrayList translations;



	/**
	 * NaN means no camera distance was read; it is set only by the fromView path on API 16 and up.
	 */
	public float cameraDistance= Float.NaN;
	public boolean pivotSet = false;

	float rotation = 0;
	float scaleX = 1;
	float scaleY = 1;
	float translationX = 0;
	float translationY = 0;

	public float rotationX;
	public float rotationY;
	public float rotationZ;

	/**
	 * Blended state an animation writes between two transforms, and the 3-D perspective the
	 * script sets.
	 */
	float alpha = 1;
	float skewX = 0;
	float skewY = 0;
	float pivotX = 0.5f;
	boolean enabled = false;
	public boolean perspectiveEnabled = false;
	public float perspectiveX;
	public float perspectiveY;
	public float perspectiveZ;



	public WidgetTransform() {
		this.axy = 0;
		rotations = new ArrayList();
		scales = new ArrayList();
		translations = new ArrayList();
	}

	public WidgetTransform(long j) {
		this.axy = KonyJSVM.createPersistent(j);
		rotations = new ArrayList();
		scales = new ArrayList();
		translations = new ArrayList();
	}

	/**
	 * Marks the transform as view-backed, so loadState copies live view properties instead of
	 * replaying steps.
	 */
	public WidgetTransform(boolean fromView) {
		this.axy = 0;
		this.fromView = true;
		rotations = new ArrayList();
		scales = new ArrayList();
		translations = new ArrayList();
		this.matrix = null;
	}

	private final static int TYPE_ROTATE = 0;
	private final static int TYPE_SCALE = 1;
	private final static int TYPE_TRANSLATE = 2;

	private final static int AXIS_X = 0;
	private final static int AXIS_Y = 1;

	/**
	 * Converts a length argument to pixels: nil gives 0, plain numbers and bare numeric strings
	 * are dp, a px suffix is taken as is, and a % suffix is a share of the measured height on the
	 * Y axis or width otherwise. Dp values are truncated to whole dp first, so 12.7dp counts as
	 * 12; with measured width 400, 50% on X gives 200. If conversion returns null the result stays
	 * 0.
	 */
	private float parseLength(LuaWidget s, Object arg, int axis) {
		float rv = 0;

		if (arg == LuaNil.nil) {
			rv = 0;
		} else if (arg instanceof Double) {
			rv = WidgetStyle.dpToPx((int) ((Double) LuaValues.convert(arg, 1))
				.floatValue());
		} else if (arg instanceof Float) {
			rv = WidgetStyle.dpToPx(((Float) arg).intValue());
		} else if (arg instanceof Integer) {
			rv = WidgetStyle.dpToPx(((Integer) arg).intValue());
		} else {
			String str = ((String) arg).toLowerCase();
			Object o = null;

			if (str.endsWith("dp")) {

				o = LuaValues
				.convert(str.substring(0, str.length() - 2), 1);
				if (o != null) {
					rv = WidgetStyle
					.dpToPx((int) ((Double) o).floatValue());
					

				}
			} else if (str.endsWith("%")) {
				o = LuaValues.convert(str.substring(0, str.length() - 1), 1);
				if (o != null) {
					float p = ((Double) o).floatValue();
					if (axis == AXIS_Y) {
						rv = p / 100f * s.getWidget().getMeasuredHeight();
						
					} else {
						rv = p / 100f *  s.getWidget().getMeasuredWidth();
						
					}
				}
			} else if (str.endsWith("px")) {
				o = LuaValues.convert(str.substring(0, str.length() - 2), 1);
				if (o != null) {
					rv = ((Double) o).floatValue();
				}
			} else {
				o = LuaValues.convert(str, 1);
				if (o != null) {
					rv = WidgetStyle
					.dpToPx((int) ((Double) o).floatValue());
				}
			}
		}

		return rv;
	}

	/**
	 * Load state of this transform from the widget
	 */
	private void loadState(LuaWidget widget) {

		View v = widget.getWidget();

		if(fromView){
			translationX = v.getTranslationX();
			translationY = v.getTranslationY();
			rotation = v.getRotation();
			scaleX = v.getScaleX();
			scaleY = v.getScaleY();
			// Rotation angles are stored with the view's sign flipped.
			rotationX = -v.getRotationX();
			rotationY = -v.getRotationY();
			rotationZ = -v.getRotation();

			if(KonyMain.mSDKVersion >= 16){ 
				this.cameraDistance = v.getCameraDistance();
			}

		} else {	

			rotation = 0;
			scaleX = 1;
			scaleY = 1;
			translationX = 0;
			translationY = 0;

			int type;
			Object[] arg;
			// Each pre call multiplies on the right, so for a point the rotation acts first, then
			// the translation, then the scale, then the starting view matrix.
			for (Object object : scales) {
				type = ((TransformStep) object).type;
				if (type == TYPE_SCALE) {
					arg = ((TransformStep) object).arguments;
					// Scale factors default to 1 for nil and accept Double, Float or numeric
					// strings as plain factors with no unit.
					float x = arg[0] != LuaNil.nil ? ((arg[0] instanceof Double) ? ((Double) LuaValues
						.convert(arg[0], 1)).floatValue()
						: ((arg[0] instanceof Float) ? ((Float) arg[0])
							: ((Double) LuaValues
								.convert(((String) arg[0])
									.toLowerCase(), 1))
							.floatValue())) : 1f;
					float y = arg[1] != LuaNil.nil ? ((arg[1] instanceof Double) ? ((Double) LuaValues
						.convert(arg[1], 1)).floatValue()
						: ((arg[1] instanceof Float) ? ((Float) arg[1])
							: ((Double) LuaValues
								.convert(((String) arg[1])
									.toLowerCase(), 1))
							.floatValue())) : 1f;
					matrix.preScale(x, y);
				}
			}


			for (Object object : translations) {
				type = ((TransformStep) object).type;
				if (type == TYPE_TRANSLATE) {
					arg = ((TransformStep) object).arguments;
					float x = parseLength(widget, arg[0], AXIS_X);
					float y = parseLength(widget, arg[1], AXIS_Y);
					matrix.preTranslate(x, y);
				}
			}


			for (Object object : rotations) {
				type = ((TransformStep) object).type;
				if (type == TYPE_ROTATE) {
					arg = ((TransformStep) object).arguments;
					float x = arg[0] != LuaNil.nil ? ((arg[0] instanceof Double) ? ((Double) LuaValues
						.convert(arg[0], 1)).floatValue()
						: ((arg[0] instanceof Float) ? ((Float) arg[0])
							: ((Double) LuaValues
								.convert(((String) arg[0])
									.toLowerCase(), 1))
							.floatValue())) : 0f;

					matrix.preRotate(x);
				}
			}
			// Decomposes the result, ignoring skew: rotation comes from atan2 of the first column
			// and the scales from the lengths of the two columns. Scale 2 then rotate 90 on an
			// identity start gives values 0, -2, 2, 0, hence rotation 90 and both scales 2.
			float[] val = new float[9];
			matrix.getValues(val);
			rotation = (float) Math.toDegrees(Math.atan2(val[3], val[0]));

			scaleX = Double.valueOf(Math.sqrt(val[0] * val[0] + val[3] * val[3])).floatValue();
			scaleY = Double.valueOf(Math.sqrt(val[4] * val[4] + val[1] * val[1])).floatValue();

			translationX = val[2];
			translationY = val[5];
		}



	}

	/**
	 * Switching to another widget drops the cached matrix; a new one is built and loadState run
	 * only when none is cached and the API is 11 or up, so steps added afterwards apply only after
	 * a rebuild. Returns null when the widget has no view.
	 */
	public final Matrix getMatrix(LuaWidget s) {
		View v = s.getWidget();
		if (s != widget) {
			matrix = null;
		}
		widget = s;
		Matrix rv = null;

		if (v != null) {

			if (matrix == null && KonyMain.mSDKVersion >= 11) {
				matrix = new Matrix(s.mViewMatrix);
				loadState(s);
			}

			rv = matrix;
		}

		return rv;
	}

	/**
	 * Keeps only the newest scale: the list is emptied before adding, so it holds at most one
	 * step.
	 */
	public final void addScale(Object x, Object y) {
		Object[] arg = new Object[] { x, y };
		TransformStep step = new TransformStep(this, TYPE_SCALE, arg);
		if (scales.size() > 0) {
			scales.remove(0);
		}
		scales.add(step);
	}

	public final float getTranslationX() {	
		return translationX;
	}

	public final float getTranslationY() {
		return translationY;
	}

	public final float getRotation() {
		return rotation;
	}

	public final void addTranslate(Object x, Object y) {
		Object[] arg = new Object[] { x, y };
		TransformStep step = new TransformStep(this, TYPE_TRANSLATE, arg);
		if (translations.size() > 0) {
			translations.remove(0);
		}
		translations.add(step);
	}

	public final void addRotate(Object x) {
		// The second slot is a placeholder; rotation reads only the first argument.
		Object[] arg = new Object[] { x, 0f };
		TransformStep step = new TransformStep(this, TYPE_ROTATE, arg);
		if (rotations.size() > 0) {
			rotations.remove(0);
		}
		rotations.add(step);
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		 
		// A non-zero axy comes from createPersistent in the long constructor; its disposal is
		// posted to the VM handler.
		if(this.axy != 0){
			KonyMain.getVmHandler().post(new com.solvavo.vm.PersistentDisposer(this.axy));
		}
	}
	public final float getScaleX() {	
		return scaleX;
	}
	public final float getScaleY() {
		return scaleY;
	}
}
