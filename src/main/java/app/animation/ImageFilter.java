/*
 * Applies one image filter, chosen by a numeric filterName, to a script-supplied image and keeps
 * the result for later retrieval. applyFilter checks the shared inputs and then dispatches on the
 * filter code. Some codes run RenderScript kernels, some call NativeUtils routines with the bitmap
 * and a radius or colour matrix, and the rest composite over a background image with a Porter-Duff
 * mode. The result stays in outputImage until the next applyFilter or clear, and getOutputImage
 * wraps it as a kony.image.Image object.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

public final class ImageFilter extends KonyJSObject
{
	private Bitmap outputImage;	// Result of the last applied filter

    public ImageFilter(long handle)
    {
        // Keeps the handle given by FilterJSLibrary.createInstance in the inherited axy field.
        this.axy = handle;
        
        return;
    }
    
/**
 * Creates an ARGB_8888 canvas the size of inputBackgroundImage and draws the background without
 * blending. It then draws the source at the top-left corner with the given mode, so the mode
 * combines the source with the background already on the canvas. The source is not scaled, so any
 * part beyond the background's size is cut off.
 */
private Bitmap applyPorterDuffBlend(Bitmap source, Map params, PorterDuff.Mode mode)
{
	Bitmap inputBgImage, blended;
	Canvas canvas;
	Paint paint;
	
	// Throws before any drawing when the background is missing or is not an image.
	inputBgImage = loadBitmapParam(params, "inputBackgroundImage");
	blended = Bitmap.createBitmap(inputBgImage.getWidth(), inputBgImage.getHeight(), Bitmap.Config.ARGB_8888);
	canvas = new Canvas(blended);
	
	// Draw bg
	canvas.drawBitmap(inputBgImage, 0, 0, null);

	paint = new Paint();
	paint.setXfermode(new PorterDuffXfermode(mode));

	// Draw the input image with the blend mode
	canvas.drawBitmap(source, 0, 0, paint);
	
	return blended;
}

/**
 * Reads a required image parameter: a missing or nil value raises code 100, and a non-KonyImage
 * value or one without a bitmap raises code 101.
 */
private static Bitmap loadBitmapParam(Map params, String name)
{
	Object value = params.get(name);
	
	if (value == null || value == LuaNil.nil) {
		throw new LuaError(100, "Error", "Parameter " + name + " required");
	}
	
	if (!(value instanceof KonyImage)) {
		throw new LuaError(101, "Error", "Invalid type of value for parameter " + name);
	}
	
	Bitmap bitmap = ((KonyImage)value).getBitmap();
	if (bitmap == null) {
		throw new LuaError(101, "Error", "Invalid parameter " + name);
	}
	
	return bitmap;
}

/**
 * Reads a required four-number parameter from a script table's list part. A missing or nil value
 * raises 100, a non-table raises 101, and fewer than four entries raises 100. Entries past the
 * fourth are ignored, so {1, 0, 0, 0, 9} yields {1, 0, 0, 0}.
 */
private static float[] loadFloatVectorParam(Map params, String name) 
{
	Object value = params.get(name);
	
	if (value == null || value == LuaNil.nil) {
		throw new LuaError(100, "Error", "Parameter " + name + " required");
	}
	
	if (!(value instanceof LuaTable)) {
		throw new LuaError(101, "Error", "Invalid value for paramter " + name);
	}

	Vector list = ((LuaTable)value).list;
	
	if (list.size() < 4) {
		throw new LuaError(100, "Error", "Insufficient values for parameter " + name);
	}
	
	float[] vector = new float[4];
	
	for (int i = 0; i < 4; i++) {
		// Each entry is converted with LuaValues.convert type 1, read as a Double and then
		// narrowed to float.
		vector[i] = ((Double)LuaValues.convert(list.get(i), 1)).floatValue();
	}
	
	return vector;
}

    /**
     * Checks filterName and inputImage before the switch; each case then checks its own parameters
     * and builds a new Bitmap. Any LuaError thrown leaves outputImage null, because it was cleared
     * first.
     */
    public final void applyFilter(Map params)
    {
        Bitmap result, inputImage;
        Object param;
        Double radiusValue;
        int radius;
        int y, index;
        RenderScript script;
        Allocation input, output;
        int[] coords;

        // Reset output image
        this.outputImage = null;

        Object filterName = params.get("filterName");
        // Get filter name
        if ((filterName = LuaValues.convert(filterName, 1)) == null) {
            throw new LuaError(102, "Error", "Invalid filter name");
        }
        int filterType = ((Double)filterName).intValue();
        
        // Every filter requires inputImage, so a call with an unknown filterName still fails here
        // with code 100 or 101 before it reaches the default case.
        inputImage = loadBitmapParam(params, "inputImage");

        switch (filterType) {
            /*
             * Brightness
             */
            case 1000:
                // Brightness needs a numeric inputBrightness, which is passed unchanged as a float
                // to the kernel's fraction value.
                if ((param = params.get("inputBrightness")) == null ||
                    param == LuaNil.nil) {
                    throw new LuaError(100, "Error",
                        "Parameter inputBrightness required");
                }
                final Double outDouble;	
                if ((outDouble = (Double) LuaValues.convert(param, 1)) == null) {
                    throw new LuaError(101, "Error",
                        "Invalid value for parameter inputBrightness");
                }

                script = RenderScript.create(KonyMain.getAppContext());
                input = Allocation.createFromBitmap(script, inputImage);
                input.copyFrom(inputImage); 

                // The output uses the input allocation's type, so it has the bitmap's size and
                // pixel format and can be copied straight into a bitmap of the same config.
                output = Allocation.createTyped(script, input.getType());

                ScriptC_Brightness outColorCube = new ScriptC_Brightness(script);
                outColorCube.set_fraction(outDouble.floatValue());
                outColorCube.forEach_root(input, output);

                result = Bitmap.createBitmap(inputImage.getWidth(),
                    inputImage.getHeight(), inputImage.getConfig());  
                output.copyTo(result);

                // Destroying the kernel and the context after copyTo releases them once the pixels
                // are safely in result.
                outColorCube.destroy();
                script.destroy();
                break;

            /*
             * Convolution with inputRadius
             */
            case 1001:
                if ((param = params.get("inputRadius")) == null ||
                    param == LuaNil.nil) {
                    throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
                }
                if ((radiusValue = (Double) LuaValues.convert(param, 1)) == null) {
                    throw new LuaError(101, "Error",
                        "Invalid value for parameter inputRadius");
                }
                
                // The radius is truncated toward zero, so 2.9 becomes 2, and it is handed to the
                // convolve kernel along with the image size.
                radius = radiusValue.intValue();
                int width = inputImage.getWidth();
                int height = inputImage.getHeight();
                
                script = RenderScript.create(KonyMain.getAppContext());
                
                // USAGE_SHARED lets the allocation share memory with the bitmap. The kernel reads
                // pixels through pixelAlloc rather than through its forEach input.
                input = Allocation.createFromBitmap(script, inputImage,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
                input.copyFrom(inputImage); 

                ScriptC_Convolve convolve = new ScriptC_Convolve(script);
                convolve.set_width(width);
                convolve.set_height(height);
                convolve.set_radius(radius);
                convolve.set_pixelAlloc(input);

                // The kernel iterates over a width-by-height grid of unsigned 32-bit values, one
                // per pixel, rather than over the image allocation itself.
                Type.Builder typeBuilder = new Type.Builder(script, Element.U32(script));
                typeBuilder.setX(inputImage.getWidth());
                typeBuilder.setY(inputImage.getHeight());

                Allocation coordAlloc = Allocation.createTyped(script, typeBuilder.create(),
                    Allocation.USAGE_SCRIPT);
                // Coordinates are filled row by row, which matches the row-major layout
                // copy2DRangeFrom expects for the whole grid.
                coords = new int[inputImage.getWidth() * inputImage.getHeight()];

                y = 0;
                index = 0;

                // Each element packs the pixel's x in the high 16 bits and y in the low 16 bits
                for (; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        // For x = 3 and y = 5 the value is 3 << 16 | 5 = 196613; x and y stay
                        // apart only while y is below 65536.
                        coords[index++] = x << 16 | y;
                    }
                }

                coordAlloc.copy2DRangeFrom(0, 0, inputImage.getWidth(), inputImage.getHeight(),
                    coords);

                result = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(),
                    inputImage.getConfig());

                output = Allocation.createTyped(script, input.getType(), 
                    Allocation.USAGE_SHARED);
                convolve.forEach_root(coordAlloc, output);
                output.copyTo(result);

                convolve.destroy();
                script.destroy();
                break;

            /*
             * Gaussian blur
             */
            case 1002:
                if ((param = params.get("inputRadius")) == null ||
                    param == LuaNil.nil) {
                    throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
                }
                if ((radiusValue = (Double) LuaValues.convert(param, 1)) == null) {
                    throw new LuaError(101, "Error",
                        "Invalid parameter inputRadius");
                }
                
                radius = radiusValue.intValue();

                // The accepted range matches ScriptIntrinsicBlur, which takes radii above 0 up to
                // 25. After truncation 0.5 becomes 0 and is rejected, while 25.9 becomes 25 and
                // passes.
                if (!(radius > 0 && radius <= 25)) {
                    throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
                }

                script = RenderScript.create(KonyMain.getAppContext());
                input = Allocation.createFromBitmap(script, inputImage,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                output = Allocation.createTyped(script, input.getType());

                // The blur intrinsic is created for four-byte U8_4 pixels, matching ARGB_8888
                // input bitmaps.
                ScriptIntrinsicBlur outGaussBlur = ScriptIntrinsicBlur.create(script,
                    Element.U8_4(script));
                outGaussBlur.setInput(input);  
                outGaussBlur.setRadius(radius); 
                outGaussBlur.forEach(output);
                result = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(),
                    inputImage.getConfig());
                output.copyTo(result);
                outGaussBlur.destroy();
                script.destroy();
                break;

            case 1003:
                if ((param = params.get("inputRadius")) == null ||
                    param == LuaNil.nil) {
                    throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
                }
                if ((radiusValue = (Double) LuaValues.convert(param, 1)) == null) {
                    throw new LuaError(101, "Error",
                        "Invalid parameter inputRadius");
                }
                
                radius = radiusValue.intValue();

                // This case and the next two accept only radius 1 or 2; 2.5 truncates to 2 and
                // passes.
                if (!(radius == 1 || radius == 2)) {
                    throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range. Valid values are 1 or 2");
                }

                // NativeUtils builds the result bitmap itself, and a null return leaves
                // outputImage unset after the switch.
                result = com.solvavo.android.NativeUtils.median(inputImage, radius);
                break;

            case 1004:
                if ((param = params.get("inputRadius")) == null ||
                    param == LuaNil.nil) {
                    throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
                }
                if ((radiusValue = (Double) LuaValues.convert(param, 1)) == null) {
                    throw new LuaError(101, "Error",
                        "Invalid parameter inputRadius");
                }
                
                radius = radiusValue.intValue();

                if (!(radius == 1 || radius == 2)) {
                    throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range. Valid values are 1 or 2");
                }

                result = com.solvavo.android.NativeUtils.minimum(inputImage, radius);
                break;

            case 1005:
                if ((param = params.get("inputRadius")) == null ||
                    param == LuaNil.nil) {
                    throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
                }
                if ((radiusValue = (Double) LuaValues.convert(param, 1)) == null) {
                    throw new LuaError(101, "Error",
                        "Invalid value for parameter inputRadius");
                }
                
                radius = radiusValue.intValue();

                if (!(radius == 1 || radius == 2)) {
                    throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range. Valid values are 1 or 2");
                }

                result = com.solvavo.android.NativeUtils.maximum(inputImage, radius);
                break;

            /*
             * Color matrix
             */
            case 1006:
                // All five vectors are required and are read in R, G, B, A, Bias order, so the
                // first missing one is the one reported.
                float[] R, G, B, A, Bias;
                R = loadFloatVectorParam(params, "inputRVector");
                G = loadFloatVectorParam(params, "inputGVector");
                B = loadFloatVectorParam(params, "inputBVector");
                A = loadFloatVectorParam(params, "inputAVector");
                Bias = loadFloatVectorParam(params, "inputBiasVector");

                result = com.solvavo.android.NativeUtils.colorMatrix(inputImage, R, G, B, A, Bias);
                break;

            /*
             * Color clamp
             */
            case 1007:
                float[] inputMin, inputMax;

                inputMin = loadFloatVectorParam(params, "inputMinComponents");
                inputMax =  loadFloatVectorParam(params, "inputMaxComponents");

                RenderScript rs = RenderScript.create(KonyMain.getAppContext());
                result = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(),
                    inputImage.getConfig());
                input = Allocation.createFromBitmap(rs, inputImage,
                    Allocation.MipmapControl.MIPMAP_NONE,Allocation.USAGE_SHARED);
                input.copyFrom(inputImage); 
                output = Allocation.createTyped(rs, input.getType(),
                    Allocation.USAGE_SHARED);
                // The four min and max components become Float4 values in the order they were
                // read, and reach the clamp kernel as minVector and maxVector.
                Float4 minRGBA = new Float4(inputMin[0], inputMin[1], inputMin[2], inputMin[3]);
                Float4 maxRGBA = new Float4(inputMax[0], inputMax[1], inputMax[2], inputMax[3]);
                ScriptC_ColorClamp outColorClamp = new ScriptC_ColorClamp(rs);
                outColorClamp.set_minVector(minRGBA);
                outColorClamp.set_maxVector(maxRGBA);
                outColorClamp.forEach_root(input, output);
                output.copyTo(result);
                outColorClamp.destroy();
                rs.destroy();
                break;

            /*
             * Color invert
             */
            case 1008:
                // A fixed matrix with no extra parameters: each colour row holds -1 on its own
                // channel with a bias of 255, and the alpha row keeps alpha with no bias.
                R = new float[]{-1, 0, 0, 0};
                G = new float[]{0, -1, 0, 0};
                B = new float[]{0, 0, -1, 0};
                A = new float[]{0, 0, 0, 1};
                Bias = new float[]{255, 255, 255, 0};

                result = com.solvavo.android.NativeUtils.colorMatrix(inputImage, R, G, B, A, Bias);
                break;

            /*
             * Addition compositing
             */
            case 1009:
                // Cases 1009 to 1020 differ only in the Porter-Duff mode; each needs
                // inputBackgroundImage and produces an image the size of the background.
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.ADD);
                break;

            /*
             * Clear compositing
             */
            case 1010:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.CLEAR);
                break;

            /*
             * Darken blend mode
             */
            case 1011:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.DARKEN);
                break;

            /*
             * Lighten blend mode
             */
            case 1012:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.LIGHTEN);
                break;

            /*
             * Multiply blend mode
             */
            case 1013:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.MULTIPLY);
                break;

            /*
             * Overlay blend mode
             */
            case 1014:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.OVERLAY);
                break;

            /*
             * Screen blend mode
             */
            case 1015:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.SCREEN);
                break;

            /*
             * Source atop compositing
             */
            case 1016:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.SRC_ATOP);
                break;

            /*
             * Source in compositing
             */
            case 1017:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.SRC_IN);
                break;

            /*
             * Source out compositing
             */
            case 1018:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.SRC_OUT);
                break;

            /*
             * Source over compositing
             */
            case 1019:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.SRC_OVER);
                break;

            /*
             * Exclusive OR compositing
             */
            case 1020:
                result = applyPorterDuffBlend(inputImage, params, PorterDuff.Mode.XOR);
                break;

            /*
             * Color monochrome
             */
            case 1021:
                // A fixed matrix in which every colour row weights red, green and blue by 0.5 each
                // with no bias, and alpha passes through; like invert, it reads no parameters.
                R = new float[]{0.5f, 0.5f, 0.5f, 0};
                G = new float[]{0.5f, 0.5f, 0.5f, 0};
                B = new float[]{0.5f, 0.5f, 0.5f, 0};
                A = new float[]{0, 0, 0, 1};
                Bias = new float[]{0, 0, 0, 0};

                result = com.solvavo.android.NativeUtils.colorMatrix(inputImage, R, G, B, A, Bias);
                break;

            default:
                // Reached only with a valid inputImage, since that image is loaded before the
                // switch.
                throw new LuaError(102, "Error", "Invalid filter name");
        }

        // result is null only when a NativeUtils routine returns null, and then outputImage stays
        // cleared.
        if (result != null) {
            this.outputImage = result;
        }
    }

    public final KonyImage getOutputImage()
    {
        // Each call wraps the stored bitmap in a new kony.image.Image object, and returns null
        // when no result is stored.
        return this.outputImage != null?(KonyImage)KonyJSVM.createJSObject("kony.image.Image", new Object[]{this.outputImage}):null;
    }

    public final void clear()
    {
        // Drops the stored result, so getOutputImage returns null until the next successful
        // applyFilter.
        this.outputImage = null;
    }
}
