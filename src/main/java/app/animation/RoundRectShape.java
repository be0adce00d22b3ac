/*
 * Draws a rectangle or rounded rectangle as an Android Shape, with an optional separate stroke.
 * onResize sizes three rectangles and rebuilds their paths from the stroke width and corner radii.
 * The fill goes through draw with the caller's paint, and the stroke goes through drawStroke with
 * this class's own paint. Stroke, radii and shader setters may run before or after sizing, because
 * onResize rebuilds the paths and the shader.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

public final class RoundRectShape extends Shape
{
    /**
     * Stroke paint, created lazily by initPaint together with strokePath; both stay null until a
     * positive stroke width is set.
     */
    private Paint paint;

    private Path strokePath;
    private Path fillPath = new Path();
    /**
     * One shared path: onResize fills it with the inner bounds, and each getOffsetPath call
     * overwrites it, so getPath returns whichever was built last.
     */
    private Path shapePath = new Path();
    private int strokeWidth;

    private ShaderProvider shaderFactory;

    private RectF strokeRect;
    private RectF fillRect;
    /**
     * Inset by the full stroke width on every side, so it lies inside the stroke.
     */
    private RectF bounds;
    private float[] radii;

    private void initPaint()
    {
        strokePath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void updateStrokePath() {
        // strokeRect exists only after onResize with a positive stroke width, so until then no
        // stroke path is built.
        if (strokeRect != null && strokePath != null) {
            strokePath.reset();
            if (radii != null)
                strokePath.addRoundRect(strokeRect, radii, Path.Direction.CCW);
            else
                strokePath.addRect(strokeRect, Path.Direction.CCW);
        }
    }

    private void updateFillPath() {
        if (fillRect != null) {
            fillPath.reset();
            if (radii != null)
                fillPath.addRoundRect(fillRect, radii, Path.Direction.CCW);
            else
                fillPath.addRect(fillRect, Path.Direction.CCW);
        }
    }

    public final void setStroke(final int width, final int color)
    {
        // A width of zero or less is ignored and any earlier stroke stays as it was.
        if (width <= 0)
            return;

        if (strokePath == null)
            initPaint();

        strokeWidth = width;
        paint.setColor(color);
        paint.setStrokeWidth(width);

        // Before the first onResize these calls change nothing; sizing builds the paths later.
        updateStrokePath();
        updateFillPath();
    }

    /**
     * Builds the inner bounds path shifted by the given offsets.
     */
    public final Path getOffsetPath(int offsetX, int offsetY)
    {
        shapePath.reset();

        // If onResize has not run yet, bounds is null and the rectangle starts from all zeros, so
        // the result is an empty rectangle at the offset.
        RectF apply = new RectF();

        if (bounds != null)
        {
            apply.left = bounds.left + 0;
            apply.top = bounds.top + 0;
            apply.bottom = bounds.bottom + 0;
            apply.right = bounds.right + 0;
        }

        apply.left += offsetX;
        apply.top += offsetY;
        apply.bottom += offsetY;
        apply.right += offsetX;

        if (radii != null)
        {
            shapePath.addRoundRect(apply, radii, Path.Direction.CCW);
        }
        else
        {
            shapePath.addRect(apply, Path.Direction.CCW);
        }

        return shapePath;
    }

    public final void setStrokeShader(final int width, ShaderProvider factory)
    {
        if (width <= 0)
            return;

        if (strokePath == null)
            initPaint();

        strokeWidth = width;
        paint.setStrokeWidth(width);
        shaderFactory = factory;

        // Before the shape has a size, no shader is made here; onResize creates it once the size
        // is known.
        if (shaderFactory != null && getWidth() != 0 && getHeight() != 0)
            paint.setShader(factory.createShader(getWidth(), getHeight()));
    }

    public final void setRadii(float[] radii)
    {
        // The array is kept by reference, so later changes to it affect the next path rebuild.
        this.radii = radii;
        updateStrokePath();
        updateFillPath();
    }

    public final void drawStroke(final Canvas canvas)
    {
        if (strokePath != null)
        {
            canvas.drawPath(strokePath, paint);
        }
    }

    @Override
    public final void draw(final Canvas canvas, final Paint paint)
    {
        // The caller's paint strokes the fill's edge with the same width, so its outer edge
        // reaches the full size even when the fill path is inset by half a stroke.
        if (strokeWidth > 0)
        {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        else
        {
            paint.setStyle(Paint.Style.FILL);
        }

        canvas.drawPath(fillPath, paint);
    }

    @Override
    public final void getOutline(final Outline outline)
    {
        if (strokeRect != null)
        {
            // Only the first radius is used, so the outline has equal corners.
            if (radii != null)
                outline.setRoundRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom, radii[0]);
            else
                outline.setRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom);
        }
        else if (fillRect != null)
        {
            if (radii != null)
                outline.setRoundRect((int) fillRect.left, (int) fillRect.top, (int) fillRect.right, (int) fillRect.bottom, radii[0]);
            else
                outline.setRect((int) fillRect.left, (int) fillRect.top, (int) fillRect.right, (int) fillRect.bottom);
        }
        super.getOutline(outline);
    }

    public final Path getPath()
    {
        return shapePath;
    }

    @Override
    protected final void onResize(final float w, final float h)
    {
        super.onResize(w, h);

        // Example: w=100 and a stroke width of 4 give strokeRect 2..98 and bounds 4..96. A stroke
        // centred on strokeRect then reaches 0..100.
        float a = strokeWidth / 2f;
        if (bounds == null)
            bounds = new RectF();

        bounds.left = 0 + strokeWidth;
        bounds.top = 0 + strokeWidth;
        bounds.right = w - strokeWidth;
        bounds.bottom = h - strokeWidth;

        if (strokeWidth > 0)
        {
            if (strokeRect == null)
                strokeRect = new RectF();

            strokeRect.left = 0 + a;
            strokeRect.top = 0 + a;
            strokeRect.right = w - a;
            strokeRect.bottom = h - a;

            // With rounded corners the fill follows the stroke's centre line, so it matches the
            // stroke's curve.
            if (radii != null)
            {
                if (fillRect == null)
                    fillRect = new RectF();

                fillRect.left = strokeRect.left;
                fillRect.top = strokeRect.top;
                fillRect.right = strokeRect.right;
                fillRect.bottom = strokeRect.bottom;
            }
            else
            {
                // Without radii the fill covers the full w by h area under the stroke.
                if (fillRect == null)
                    fillRect = new RectF();
                fillRect.left = 0;
                fillRect.top = 0;
                fillRect.right = w;
                fillRect.bottom = h;
            }
        }
        else
        {
            if (fillRect == null)
                fillRect = new RectF();

            fillRect.left = 0;
            fillRect.top = 0;
            fillRect.right = w;
            fillRect.bottom = h;
        }
        updateStrokePath();
        updateFillPath();

        shapePath.reset();
        if (radii != null)
        {
            float[] fl = radii;
            if (strokeWidth != 0)
            {
                // The stroke width is halved in integer arithmetic. Example: radius 10 and stroke
                // width 4 give inner corners of 8.
                float offset = radii[0] - strokeWidth / 2;
                fl = new float[]{offset, offset, offset, offset, offset, offset, offset, offset};
            }

            shapePath.addRoundRect(bounds, fl, Path.Direction.CCW);
        }
        else
            shapePath.addRect(bounds, Path.Direction.CCW);

        // paint is non-null here, because shaderFactory is only set by setStrokeShader after
        // initPaint.
        if (shaderFactory != null)
            paint.setShader(shaderFactory.createShader(w, h));
    }
}
