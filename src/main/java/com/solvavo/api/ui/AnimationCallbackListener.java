/*
 * Runs optional script start and end callbacks when an Android view animation starts or ends,
 * passing the widget as the only argument. A callback is skipped when it is null or the script nil
 * value, and any exception it throws, including a failed cast to Function, is printed and
 * swallowed so the animation carries on.
 */
package com.solvavo.api.ui;

import android.view.animation.Animation;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class AnimationCallbackListener implements Animation.AnimationListener {
    
    private Object startCallback;
    
    private Object endCallback;
    
    private LuaWidget widget;
    
    AnimationCallbackListener(LuaWidget widget, Object start, Object end) {
        this.widget = widget;
        this.startCallback = start;
        this.endCallback = end;
    }
    
    public final void onAnimationEnd(Animation animation) {
        if (endCallback != null && endCallback != LuaNil.nil) {
            try {
                ((Function) endCallback).execute(new Object[] {widget});
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        if (startCallback != null && startCallback != LuaNil.nil) {
            try {
                ((Function) startCallback).execute(new Object[] {widget});
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        }
    }

}
