/*
 * Shape drawable filled with a solid colour or a gradient shader and drawn as a rounded rectangle.
 * A stroke from the shape is drawn on top of the fill. The value passed to setBorder or
 * setGradientBorder is stored as cornerRadius, handed to the stroke, and also used as the padding
 * reported when padding is enabled; applyPadding can add per-side insets to it. The gradient
 * shader is rebuilt for the new size on every bounds change. After applyRoundedCorners, later
 * bounds changes set all radii to half the height.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

public final class PaddedDrawable extends ShapeDrawable {
    private int cornerRadius;
    /**
     * Set only by the gradient constructors; while it is null the paint keeps its solid colour.
     */
    private ShaderProvider gradient;
    /**
     * getPadding reports paddingRect only while this is true and the rect exists.
     */
    private boolean paddingEnabled = false;
    private Rect paddingRect;
    /**
     * Once true, every later bounds change overrides any radii set through setCornerRadius or
     * setCornerRadii.
     */
    private boolean pillShape;
    private RoundRectShape roundRectShape;

    public PaddedDrawable(int color) {
        getPaint().setColor(color);
        initShape();
    }

    public PaddedDrawable(int startColor, int endColor) {
        this.gradient = ShaderProvider.twoColor(startColor, endColor);
        initShape();
    }

    public PaddedDrawable(int orientation, int[] colors, float[] offsets) {
        this.gradient = ShaderProvider.angled(orientation, colors, offsets);
        initShape();
    }

    private void initShape() {
        this.roundRectShape = new RoundRectShape();
        setShape(this.roundRectShape);
    }

    /**
     * Values of zero or below leave the border and padding untouched. With padding enabled, all
     * four sides become cornerRadius, replacing any insets from applyPadding.
     */
    public final void setBorder(int cornerRadius, int color) {
        if (cornerRadius > 0) {
            this.cornerRadius = cornerRadius;
            this.roundRectShape.setStroke(this.cornerRadius, color);
            if (this.paddingEnabled) {
                if (this.paddingRect == null) {
                    this.paddingRect = new Rect();
                }
                this.paddingRect.set(this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius);
            }
        }
    }

    public final Path getPathForSize(int width, int height) {
        return this.roundRectShape.getOffsetPath(width, height);
    }

    /**
     * Same rules as setBorder, but the stroke uses an angled gradient shader instead of a single
     * colour.
     */
    public final void setGradientBorder(int cornerRadius, int orientation, int[] colors, float[] positions) {
        if (cornerRadius > 0) {
            this.cornerRadius = cornerRadius;
            this.roundRectShape.setStrokeShader(this.cornerRadius, ShaderProvider.angled(orientation, colors, positions));
            if (this.paddingEnabled) {
                if (this.paddingRect == null) {
                    this.paddingRect = new Rect();
                }
                this.paddingRect.set(this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius);
            }
        }
    }

    /**
     * The rect is refreshed only when a border value is already set. If padding is enabled before
     * any border, getPadding returns false until setBorder, setGradientBorder or applyPadding
     * creates the rect.
     */
    public final void setPaddingEnabled(boolean enable) {
        this.paddingEnabled = enable;
        if (this.cornerRadius > 0) {
            if (this.paddingRect == null) {
                this.paddingRect = new Rect();
            }
            this.paddingRect.set(this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius);
        }
    }

    /**
     * Adds the inset to cornerRadius on each side: radius 2 with inset.left 4 gives left padding
     * 6. A later setBorder or setPaddingEnabled resets all sides to plain cornerRadius.
     */
    public final void applyPadding(Rect inset) {
        if (this.paddingRect == null) {
            this.paddingRect = new Rect();
        }
        this.paddingRect.set(this.cornerRadius + inset.left, this.cornerRadius + inset.top, this.cornerRadius + inset.right, this.cornerRadius + inset.bottom);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        Rect rect = getBounds();
        // The canvas is moved to the bounds origin so the stroke draws in the shape's local
        // coordinates; restoreToCount then undoes the translation.
        int saveCount = canvas.save();
        canvas.translate((float) rect.left, (float) rect.top);
        this.roundRectShape.drawStroke(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final boolean getPadding(Rect padding) {
        if (!this.paddingEnabled || this.paddingRect == null) {
            return false;
        }
        padding.set(this.paddingRect);
        return true;
    }

    public final Path getPath() {
        return this.roundRectShape.getPath();
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        RoundRectShape shape = (RoundRectShape) getShape();
        if (this.pillShape) {
            // For example, height 40 gives 20 for all eight values, which are the x and y radii of
            // the four corners.
            float value = ((float) bounds.height()) / 2.0f;
            shape.setRadii(new float[]{value, value, value, value, value, value, value, value});
        }
        if (this.gradient != null) {
            // The shader is created for the new width and height, so the gradient spans the
            // current bounds.
            getPaint().setShader(this.gradient.createShader(bounds.width(), bounds.height()));
        }
        super.onBoundsChange(bounds);
    }

    public final void applyRoundedCorners() {
        this.pillShape = true;
    }

    public final void setCornerRadii(float[] cornerRadii) {
        this.roundRectShape.setRadii(cornerRadii);
    }

    public final void setCornerRadius(float cornerRadius) {
        float[] radii = null;
        // Zero or a negative radius passes null instead of an array.
        if (cornerRadius > 0.0f) {
            radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        }
        this.roundRectShape.setRadii(radii);
    }
}
