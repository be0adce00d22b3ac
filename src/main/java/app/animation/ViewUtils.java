package app.animation;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class ViewUtils {
  private static float density;

  static{
	  // Read once when the class loads, so an activity context must exist by then. Later changes
	  // in density are not seen.
	  density = KonyMain.getActContext().getResources().getDisplayMetrics().density;
  }
  
	/**
     * Resets the rotation of the view around all axes.
     * 
     * @param view The view to be reset
     */
    public static void resetRotation(View view) {
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setRotation(0f);
    }

    /**
     * Set the pivot of given view to given fraction of measured width and height
     * of the view
     * 
     * @param wf fraction of measured width to be used
     * @param hf fraction of measured height to be used
     */
    public 	static void setPivotFraction(View view , float wf , float hf){
    	view.setPivotX(view.getMeasuredWidth() * wf);
    	view.setPivotY(view.getMeasuredHeight() * hf);
    }
  
    /**
     * Apply wtxn on view
     * 
     * @param wtxn
     */
    public static void applyTransform(View view, WidgetTransform wtxn) {
        view.setScaleX(wtxn.getScaleX());
        view.setScaleY(wtxn.getScaleY());
        view.setTranslationX(wtxn.getTranslationX());
        view.setTranslationY(wtxn.getTranslationY());
        view.setRotation(wtxn.getRotation());

        // With a pivot set, the negated axis rotations replace the rotation applied above.
        if (wtxn.pivotSet) {
        		view.setRotationX(-wtxn.rotationX);
        		view.setRotationY(-wtxn.rotationY);
        		view.setRotation(-wtxn.rotationZ);
		}

		// setCameraDistance needs API 12 or later. A NaN distance means the distance is left
		// unset.
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {

			float distance = wtxn.cameraDistance;
			if (!Float.isNaN(distance)) {
				view.setCameraDistance(density * distance);
			}
		}
    }

    /**
     * Treats Lua nil and the JS undefined and null singletons as undefined, just like Java null.
     */
    public static boolean isDefined(Object obj) {
        return obj != null && obj != LuaNil.nil && obj != JSUndefined.jsUndefined && obj != JSNull.jsNull;
    }
}
