/*
 * Computes one frame of a layout-property animation and writes it onto a widget instead of
 * returning it. For each fraction it eases through an interpolator from the owner and passes each
 * given endpoint through the owner's convertToPixels. When the owner's widget reports a flex
 * parent, a missing (NaN) endpoint is filled in by asking the owner to measure it. The result goes
 * to the setter chosen by the start value's propertyName, while opacity, z-index, transform and
 * background color go to static helpers on the owner with the eased fraction. The end value object
 * itself is returned, so the frame reaches the widget only through those calls.
 */
package app.animation;

import android.animation.TypeEvaluator;

import com.solvavo.api.ui.LuaWidget;

final class FlexEvaluator implements TypeEvaluator {
    /**
     * Supplies the interpolator, unit conversion, measurement and the flex-parent test.
     */
    private FlexPropertyAnimator owner;
    /**
     * Receives every setter call made below.
     */
    private LuaWidget widget;

    public FlexEvaluator(FlexPropertyAnimator owner, LuaWidget widget) {
        this.owner = owner;
        this.widget = widget;
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        SizeValue start = (SizeValue)startValue;
        SizeValue end = (SizeValue)endValue;
        // Directions 0 and 2 ease with the start value's interpolator, the others with the end value's
        float interpolation = (this.owner.repeatCount != 0 && this.owner.repeatCount != 2 ? this.owner.createInterpolator(end.extraValue) : this.owner.createInterpolator(start.extraValue)).getInterpolation(fraction);
        boolean startMissing = false;
        Number result;
        long unitFlags;
        float from;
        // A NaN value means the endpoint was not given; the 0 here is only a placeholder until
        // that case is settled below.
        if(Float.isNaN(start.value)) {
            from = 0.0F;
            startMissing = true;
        } else {
            from = this.owner.convertToPixels(start.value, start);
        }

        float to;
        boolean endMissing;
        if(Float.isNaN(end.value)) {
            to = 0.0F;
            endMissing = true;
        } else {
            to = this.owner.convertToPixels(end.value, end);
            endMissing = false;
        }

        // The parent test reads the owner's widget, while the setters below act on this
        // evaluator's widget.
        if(this.owner.widget.isParentTypeFlex()) {
            if(endMissing && startMissing) {
                unitFlags = -1L;
                // With neither endpoint given no number can be derived, so a fixed result with
                // flags -1 is passed on.
                result = 9221120237041090560L;
            } else {
                if(startMissing) {
                    from = this.owner.measureFlexProperty(start.offset, start.propertyName);
                } else if(endMissing) {
                    to = this.owner.measureFlexProperty(end.offset, end.propertyName);
                }

                // From 10 px to 50 px at interpolation 0.25 this gives 10 + 40 * 0.25 = 20.
                result = from + (to - from) * interpolation;
                unitFlags = 805306368L;
            }
        } else if(endMissing && startMissing) {
            unitFlags = -1L;
            result = 9221120237041090560L;
        } else if(startMissing) {
            // Outside a flex parent a missing start counts as 0, so the value grows from nothing:
            // an end of 80 at 0.5 gives 40.
            result = to * interpolation;
            unitFlags = 805306368L;
        } else if(endMissing) {
            // A missing end is not measured here, so it falls back to the same result as two
            // missing endpoints.
            unitFlags = -1L;
            result = 9221120237041090560L;
        } else {
            result = from + (to - from) * interpolation;
            unitFlags = 805306368L;
        }

        // Only the start value's propertyName is read; names not listed here leave the widget
        // unchanged.
        if(start.propertyName == 0) {
            this.widget.setFlexHeight(result, unitFlags);
        } else if(start.propertyName == 1) {
            this.widget.setFlexWidth(result, unitFlags);
        } else if(start.propertyName == 3) {
            this.widget.setFlexTop(result, unitFlags);
        } else if(start.propertyName == 4) {
            this.widget.setFlexLeft(result, unitFlags);
        } else if(start.propertyName == 5) {
            this.widget.setFlexBottom(result, unitFlags);
        } else if(start.propertyName == 6) {
            this.widget.setFlexRight(result, unitFlags);
        } else if(start.propertyName == 24) {
            this.widget.setFlexMaxHeight(result, unitFlags);
        } else if(start.propertyName == 23) {
            this.widget.setFlexMinHeight(result, unitFlags);
        } else if(start.propertyName == 22) {
            this.widget.setFlexMaxWidth(result, unitFlags);
        } else if(start.propertyName == 21) {
            this.widget.setFlexMinWidth(result, unitFlags);
        } else if(start.propertyName == 25) {
            this.widget.setFlexCenterX(result, unitFlags);
        } else if(start.propertyName == 26) {
            this.widget.setFlexCenterY(result, unitFlags);
        } else if(start.propertyName == 27) {
            // These helpers receive the eased fraction rather than result, so the number computed
            // above is not used for them.
            FlexPropertyAnimator.applyOpacity(this.owner, start, end, interpolation);
        } else if(start.propertyName == 28) {
            FlexPropertyAnimator.applyZIndex(this.owner, start, end, interpolation);
        } else if(start.propertyName == 7) {
            FlexPropertyAnimator.applyTransform(this.owner, start, end, interpolation);
        } else if(start.propertyName == 29) {
            FlexPropertyAnimator.applyBackgroundColor(this.owner, start, end, interpolation);
        }

        return end;
    }
}
