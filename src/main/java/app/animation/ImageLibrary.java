/*
 * Exposes image operations to the script runtime as a library bound to one namespace.
 * createInstance builds a new image from the first argument, choosing a constructor by its runtime
 * type. execute routes a numeric method id, the index into the name array, to the matching image
 * method. Script numbers arrive as Double and are narrowed to int or float before each call, and
 * only width, height and raw bytes produce a return value.
 */
package app.animation;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ImageLibrary extends JSLibrary {

    /**
     * Order matters: execute's case numbers are positions in this array, so inserting or
     * reordering a name changes which method each id reaches.
     */
    private static final String[] methodNames = new String[] {"getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect", "scale", "compress", "writeToMediaGallery"};

    @Override
    public final Object createInstance(Object[] params, long nativeHandle) {
        KonyImage image = null;
        // A missing or empty argument list is rejected with error 100, and any first argument of
        // an unsupported type reaches error 101.
        if (params == null || params.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }
        Object param = params[0];
        if(param instanceof DataSource) {
            image = new KonyImage((DataSource)param, nativeHandle);
        } else if(param instanceof String) {
            image = new KonyImage((String)param, nativeHandle);
        } else if(param instanceof KonyImage) {
            image = new KonyImage((KonyImage)param, nativeHandle);
        } else if(param instanceof LuaWidget) {
            image = new KonyImage((LuaWidget)param, nativeHandle);
        } else if(param instanceof Bitmap) {
            image = new KonyImage((Bitmap)param, nativeHandle);
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }
        return image;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodId, Object[] param) {
        Object retVal = null;
        KonyImage image = null;
        // The receiver image travels as the first argument; with no receiver the call does nothing
        // and returns null.
        if(param == null || param.length == 0) {
            image = null;
        } else {
            image = (KonyImage) param[0];
        }

        if(image == null) {
            return null;
        }

        switch (methodId) {
            case 0: /*getImageAsRawBytes*/
                // -1 means no requested encoding, so getRawBytes returns the current data without
                // re-encoding; a script value such as 1.0 becomes 1.
                int arg = -1;
                if(param.length > 1) {
                    arg = ((Double) param[1]).intValue();
                }
                retVal = image.getRawBytes(arg);
                break;

            case 1: /*getImageWidth*/
                retVal = new Double(image.getWidth());
                break;

            case 2: /*getImageHeight*/
                retVal = new Double(image.getHeight());
                break;

            case 3: /*cropToRect*/
                // The rectangle is read from the table's array part as left, top, width and
                // height, in that order.
                LuaTable table = (LuaTable) param[1];
                Vector list = table.list;
                image.crop(((Double)list.get(0)).intValue(), ((Double)list.get(1)).intValue(), ((Double)list.get(2)).intValue(), ((Double)list.get(3)).intValue());
                break;

            case 4: /*scale*/
                image.scale(((Double)param[1]).floatValue());
                break;

            case 5: /*compress*/
                // Type 1 is always passed, which compress2 encodes as JPEG, so the script supplies
                // only the quality fraction.
                image.compress2(1, ((Double)param[1]).floatValue());
                break;

            case 6: /*writeToMediaGallery*/
                Object param2 = null;
                if (param.length > 1) {
                    param2 = param[1];
                }
                image.writeToMediaGallery2(param2);
                break;
        }

        // Mutating methods leave retVal null, so they return null rather than an empty array.
        if(retVal != null) {
            return new Object[] { retVal };
        }
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.image";
    }
}
