/*
 * Describes a linear gradient by kind, colours, stop positions and angle, and builds an Android
 * LinearGradient for a given width and height when asked. The static factories fix the kind:
 * twoColor gives a top-to-bottom split at the middle, solid a flat colour, and angled a gradient
 * at any angle. createShader chooses start and end points by kind: multiples of 90 use mid-edge
 * points, while other angles use a line through the centre whose ends are stretched so the first
 * and last colours reach two opposite corners. Every shader is clamped at its ends, and unknown
 * kinds give null.
 */
package app.animation;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public final class ShaderProvider {
    /**
     * Colours passed to LinearGradient; solid stores its one colour twice.
     */
    private int[] colors;
    /**
     * Stop offsets matched to colours; null for solid, which uses the two-colour constructor
     * instead.
     */
    private float[] positions;
    /**
     * Holds the requested angle modulo 360 when it is a multiple of 90, otherwise -1.
     */
    private int angle;
    // 1000: angled gradient, 2000: vertical, 3000: horizontal, 4000: solid colour
    private int type;
    /**
     * Holds the requested angle modulo 360 when it is not a multiple of 90, otherwise -1.
     */
    private int customAngle;

    private ShaderProvider(final int type, final int customAngle, final int[] colors, final float[] positions) {
        angle = -1;
        this.customAngle = -1;
        // Examples: 450 gives angle 90 and customAngle -1; 30 gives angle -1 and customAngle 30;
        // the -1 passed by twoColor and solid leaves both at -1.
        angle = ((customAngle % 90 == 0) ? (customAngle % 360) : -1);
        if (angle == -1) {
            this.customAngle = customAngle % 360;
        }
        this.colors = colors;
        this.positions = positions;
        this.type = type;
    }

    public static ShaderProvider twoColor(final int firstColor, final int secondColor) {
        // Both stops at 0.5 make a hard edge at the middle: the first colour fills the top half
        // and the second the bottom half.
        return new ShaderProvider(2000, -1, new int[]{firstColor, secondColor}, new float[]{0.5f, 0.5f});
    }

    /**
     * The arrays are stored as given; LinearGradient expects positions, when not null, to match
     * colours in length.
     */
    public static ShaderProvider angled(final int angle, final int[] colors, final float[] positions) {
        return new ShaderProvider(1000, angle, colors, positions);
    }

    public static ShaderProvider solid(final int color) {
        // The same colour at both ends of a horizontal gradient renders as a flat fill.
        return new ShaderProvider(4000, -1, new int[]{color, color}, null);
    }

    public final Shader createShader(float width, float height) {
        final LinearGradient linearGradient;
        if (type == 4000) {
            linearGradient = new LinearGradient(0.0f, height / 2.0f, width, height / 2.0f, this.colors[0], this.colors[1], Shader.TileMode.CLAMP);
        } else if (type == 1000) {
            // Right angles use mid-edge points: 0 runs bottom to top, 90 left to right, 180 top to
            // bottom and 270 right to left.
            if (angle != -1) {
                switch (angle) {
                    case 0:
                        linearGradient = new LinearGradient(width / 2.0f, height, width / 2.0f, 0.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
                        break;
                    case 90:
                        linearGradient = new LinearGradient(0.0f, height / 2.0f, width, height / 2.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
                        break;
                    case 180:
                        linearGradient = new LinearGradient(width / 2.0f, 0.0f, width / 2.0f, height, this.colors, this.positions, Shader.TileMode.CLAMP);
                        break;
                    case 270:
                        linearGradient = new LinearGradient(width, height / 2.0f, 0.0f, height / 2.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
                        break;
                    default:
                        // Reached for negative multiples of 90, such as -90, which keep their sign
                        // after the modulo.
                        linearGradient = null;
                        break;
                }
            } else if (customAngle != -1) {
                // quadrant selects the pair of edges the line crosses and remainder is the angle
                // within it; 120 degrees gives quadrant 1 and remainder 30.
                final int quadrant = customAngle / 90;
                final double remainder = customAngle % 90;
                final double radians = Math.toRadians(remainder);
                final double complementRadians = Math.toRadians(90.0 - remainder);
                final float halfWidth = width / 2.0f;
                final float halfHeight = height / 2.0f;
                // Distances from the centre to where the line meets an edge: dx values apply on
                // the top and bottom edges, dy values on the sides, and odd quadrants measure
                // remainder from the horizontal, so they use the swapped pairs.
                final float dxForAngle = (float) Math.abs(halfHeight * Math.tan(radians));
                final float dyForComplement = (float) Math.abs(halfWidth * Math.tan(complementRadians));
                final float dxForComplement = (float) Math.abs(Math.tan(complementRadians) * halfHeight);
                final float dyForAngle = (float) Math.abs(Math.tan(radians) * halfWidth);
                float endY;
                float endX;
                double diagonalAngle;
                float startY;
                float startX;
                // width and height are reused below as the corner that is projected onto the gradient line
                switch (quadrant) {
                    case 0:
                        // diagonalAngle is the angle of the box's corner diagonal; below it the
                        // line leaves through one pair of edges, above it through the other, and
                        // equal means it runs corner to corner.
                        diagonalAngle = Math.toDegrees(Math.atan2(width, height));
                        // Trace for a 100 by 100 box at 30 degrees: halfHeight times tan 30 is
                        // about 28.87 and the diagonal is 45, so start becomes (21.13, 100) and
                        // end (78.87, 0).
                        if (remainder < diagonalAngle) {
                            startX = halfWidth - dxForAngle;
                            endX = halfWidth + dxForAngle;
                            endY = 0.0f;
                        } else if (remainder > diagonalAngle) {
                            height = halfHeight + dyForComplement;
                            endY = halfHeight - dyForComplement;
                            startX = 0.0f;
                            endX = width;
                        } else {
                            endY = 0.0f;
                            startX = 0.0f;
                            endX = width;
                        }
                        // The bottom crossing becomes the start and height is zeroed, so the
                        // corner projected below is the top-right one, (width, 0).
                        startY = height;
                        height = 0.0f;
                        break;
                    // width and height are left untouched here, so the corner projected below is
                    // the bottom-right one.
                    case 1:
                        diagonalAngle = Math.toDegrees(Math.atan2(height, width));
                        if (remainder < diagonalAngle) {
                            startY = halfHeight - dyForAngle;
                            endY = halfHeight + dyForAngle;
                            startX = 0.0f;
                            endX = width;
                        } else if (remainder > diagonalAngle) {
                            startX = halfWidth - dxForComplement;
                            endX = halfWidth + dxForComplement;
                            startY = 0.0f;
                            endY = height;
                        } else {
                            endX = width;
                            startX = 0.0f;
                            startY = 0.0f;
                            endY = height;
                        }
                        break;
                    case 2:
                        diagonalAngle = Math.toDegrees(Math.atan2(width, height));
                        if (remainder < diagonalAngle) {
                            width = halfWidth + dxForAngle;
                            endX = halfWidth - dxForAngle;
                            startY = 0.0f;
                            endY = height;
                        } else if (remainder > diagonalAngle) {
                            startY = halfHeight - dyForComplement;
                            endX = 0.0f;
                            endY = halfHeight + dyForComplement;
                        } else {
                            endX = 0.0f;
                            startY = 0.0f;
                            endY = height;
                        }
                        // The start moves to the right and width is zeroed, so the projected
                        // corner is the bottom-left one, (0, height).
                        startX = width;
                        width = 0.0f;
                        break;
                    case 3:
                        diagonalAngle = Math.toDegrees(Math.atan2(height, width));
                        if (remainder < diagonalAngle) {
                            height = halfHeight + dyForAngle;
                            endX = 0.0f;
                            endY = halfHeight - dyForAngle;
                        } else if (remainder > diagonalAngle) {
                            width = halfWidth + dxForComplement;
                            endX = halfWidth - dxForComplement;
                            endY = 0.0f;
                        } else {
                            endX = 0.0f;
                            endY = 0.0f;
                        }
                        // The start takes the right and bottom values and both are zeroed, so the
                        // projected corner is the top-left origin.
                        startX = width;
                        width = 0.0f;
                        startY = height;
                        height = 0.0f;
                        break;
                    default:
                        // Reached when a negative custom angle gives a quadrant below zero; every
                        // point collapses to the origin.
                        height = 0.0f;
                        width = 0.0f;
                        endY = 0.0f;
                        endX = 0.0f;
                        startX = 0.0f;
                        diagonalAngle = 0.0;
                        startY = 0.0f;
                        break;
                }
                float adjustedEndX;
                float adjustedEndY;
                if (remainder != diagonalAngle) {
                    // Project the corner onto the gradient line and stretch the start point by the same amount
                    final float slope = (endY - startY) / (endX - startX);
                    // Foot of the perpendicular from the corner (width, height) onto the line
                    // through the end point; in the trace the slope is about -1.732, so the end
                    // moves to (84.15, -9.15), a shift of 5.28 and 9.15.
                    adjustedEndX = (slope * slope * endX + width + (height - endY) * slope) / (slope * slope + 1.0f);
                    adjustedEndY = slope * (adjustedEndX - endX) + endY;
                    final float shiftX = Math.abs(adjustedEndX - endX);
                    final float shiftY = Math.abs(adjustedEndY - endY);
                    // Moving the start outward by the same amounts keeps the line centred, so the
                    // start reaches the opposite corner; in the trace it becomes (15.85, 109.15).
                    switch (quadrant) {
                        case 0:
                            startX -= shiftX;
                            startY += shiftY;
                            break;
                        case 1:
                            startX -= shiftX;
                            startY -= shiftY;
                            break;
                        case 2:
                            startX = shiftX + startX;
                            startY -= shiftY;
                            break;
                        case 3:
                            startX = shiftX + startX;
                            startY += shiftY;
                            break;
                        default:
                            break;
                    }
                } else {
                    // On an exact diagonal the corner-to-corner points already span the box.
                    adjustedEndY = endY;
                    adjustedEndX = endX;
                }
                linearGradient = new LinearGradient(startX, startY, adjustedEndX, adjustedEndY, this.colors, this.positions, Shader.TileMode.CLAMP);
            } else {
                linearGradient = null;
            }
        } else if (type == 2000) {
            // The vertical kind runs top to bottom through the middle column.
            linearGradient = new LinearGradient(width / 2.0f, 0.0f, width / 2.0f, height, this.colors, this.positions, Shader.TileMode.CLAMP);
        } else if (type == 3000) {
            // The horizontal kind runs left to right through the middle row.
            linearGradient = new LinearGradient(0.0f, height / 2.0f, width, height / 2.0f, this.colors, this.positions, Shader.TileMode.CLAMP);
        } else {
            // Kinds other than the four handled ones get no shader.
            linearGradient = null;
        }
        return linearGradient;
    }
}
