/*
 * Maps an animation time in [0,1] to progress along a cubic Bezier curve. solveT inverts the
 * curve's x coordinate to find the parameter for a time, and bezier then evaluates the y
 * coordinate at that parameter. The control values are fixed at construction.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * Timing curve of a cubic Bezier from (0,0) to (1,1) with control points (x1,y1) and (x2,y2).
 * The curve parameter for an input time is found by Newton steps, then by bisection.
 */
public final class CubicBezierInterpolator implements Interpolator {
    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * One coordinate of the curve with endpoints 0 and 1; with p1=1/3 and p2=2/3 it returns t
     * itself.
     */
    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    private static float slope(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * p1 + 6 * u * t * (p2 - p1) + 3 * t * t * (1 - p2);
    }

    /**
     * Newton's method starts at t=x and stops once x(t) is within 1e-5 of x. A near-flat slope, or
     * 8 steps without reaching that, falls back to bisection on [0,1], which assumes x rises with
     * t.
     */
    private float solveT(float x) {
        float t = x;
        for (int i = 0; i < 8; i++) {
            float error = bezier(t, this.x1, this.x2) - x;
            if (Math.abs(error) < 1e-5f) {
                return t;
            }
            float d = slope(t, this.x1, this.x2);
            if (Math.abs(d) < 1e-6f) {
                break;
            }
            t -= error / d;
        }
        float lo = 0f;
        float hi = 1f;
        t = x;
        for (int i = 0; i < 30; i++) {
            float value = bezier(t, this.x1, this.x2);
            if (Math.abs(value - x) < 1e-5f) {
                break;
            }
            if (value < x) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2;
        }
        return t;
    }

    @Override
    public final float getInterpolation(float input) {
        // Inputs at or beyond either end map straight to 0 or 1 without solving.
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return bezier(solveT(input), this.y1, this.y2);
    }
}
