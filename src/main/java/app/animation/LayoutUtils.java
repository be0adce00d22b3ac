package app.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * Margin helpers for the widget views. Insets are int[4] arrays: left, top, right, bottom.
 */
public final class LayoutUtils {
    /**
     * Only static helpers; no instances.
     */
    private LayoutUtils() {
    }

    /**
     * The height left inside the top and bottom insets. Example: 100 with insets {0, 10, 0, 5}
     * gives 85.
     */
    public static int adjustForMargins(int height, int[] insets) {
        // The left and right insets play no part.
        return height - insets[1] - insets[3];
    }

    /**
     * This gives the same result as adjustForMargins: the insets are subtracted.
     */
    public static int addMargins(int height, int[] insets) {
        return adjustForMargins(height, insets);
    }

    public static int heightWithPadding(int height, int[] insets) {
        return adjustForMargins(height, insets);
    }

    public static int computeHeight(int height, int[] insets) {
        return adjustForMargins(height, insets);
    }

    /**
     * Puts the insets on the view's margin layout parameters and applies them.
     */
    public static void applyMargins(int[] insets, View view, ViewGroup.LayoutParams params) {
        // Parameters of other types are set on the view without margins.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(insets[0], insets[1], insets[2], insets[3]);
        }
        view.setLayoutParams(params);
    }

    /**
     * This sets margins, exactly as applyMargins does.
     */
    public static void applyPadding(int[] insets, View view, ViewGroup.LayoutParams params) {
        applyMargins(insets, view, params);
    }

    public static void setMargins(int[] insets, View view, ViewGroup.LayoutParams params) {
        applyMargins(insets, view, params);
    }

    public static void applyInsets(int[] insets, View view, ViewGroup.LayoutParams params) {
        applyMargins(insets, view, params);
    }

    public static void applySpacing(int[] insets, View view, ViewGroup.LayoutParams params) {
        applyMargins(insets, view, params);
    }

    public static void applyLayoutParams(int[] insets, View view, ViewGroup.LayoutParams params) {
        applyMargins(insets, view, params);
    }

    public static void applyBounds(int[] insets, View view, ViewGroup.LayoutParams params) {
        applyMargins(insets, view, params);
    }
}
