/*
 * Provides the factory, batch-crop and gallery-search functions of the imaging namespace. execute
 * maps a method id, its index in methodNames, to one of two kinds of work. The first is argument
 * checks followed by creating an image object through the script VM by class name. The second is a
 * call to the static crop and search helpers of the image class. Crop results are wrapped in a
 * LuaTable whose array part holds the new images in order, and a null or empty crop result gives a
 * null return.
 */
package app.animation;

import android.graphics.Rect;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class ImagingApiLibrary implements Library {

    /**
     * Ids in execute are positions in this array, so its order must match the switch cases.
     */
    private String[] methodNames = new String[]{"createImage" , "createImageFromSnapShot" , "cropImageInTiles" , "cropImageInTilesForRects", "findImageInGallery"};

    @Override
    public final String getNameSpace() {
        return "kony.ui.imagingAPI";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodId, Object[] params) {
        Object retVal = null;
        switch (methodId) {
            case 0: /*createImage*/
                if (params == null || params.length == 0) {
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
                } else if (!(params[0] instanceof DataSource) && !(params[0] instanceof String) && !(params[0] instanceof KonyImage)) {
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
                } else {
                    // The whole argument array is forwarded unchanged, so any extra arguments
                    // reach the created object as well.
                    retVal = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", params);
                }
                break;

            case 1: /*createImageFromSnapShot*/
                if (params == null || params.length == 0) {
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImageFromSnapshot()");
                } else if (!(params[0] instanceof LuaWidget)) {
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
                } else {
                    retVal = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", params);
                }
                break;

            case 2: /*cropImageInTiles*/
                KonyImage source = (KonyImage) params[0];
                // Tile counts arrive as script numbers; for example 3 and 2 ask for three columns
                // by two rows, six tiles in all.
                KonyImage[] images = KonyImage.cropInTiles(source, ((Double)params[1]).intValue(), ((Double)params[2]).intValue());
                if(images != null && images.length > 0) {
                    LuaTable table = new LuaTable(images.length, 0);
                    retVal = table;
                    for(KonyImage item : images) {
                        table.list.add(item);
                    }
                }
                break;

            case 3: /*cropImageInTilesForRects*/
                KonyImage source1 = (KonyImage) params[0];
                // Each entry is itself a table of left, top, width and height; an entry of 10, 20,
                // 50, 40 becomes Rect(10, 20, 50, 40), where right and bottom carry width and
                // height rather than edges.
                Vector rs = ((LuaTable) params[1]).list;
                int len = rs.size();
                Rect[] rects = new Rect[len];
                for(int i = 0; i < len; i++) {
                    Vector r = ((LuaTable) rs.get(i)).list;
                    rects[i] = new Rect(((Double)r.get(0)).intValue(), ((Double)r.get(1)).intValue(), ((Double)r.get(2)).intValue(), ((Double)r.get(3)).intValue());
                }
                KonyImage[] images1 = KonyImage.cropToRects(source1, rects);
                // The table is sized to the image count, and items are appended in rect order so
                // script indices follow the input rects.
                if(images1 != null && images1.length > 0) {
                    LuaTable table = new LuaTable(images1.length, 0);
                    retVal = table;
                    for(KonyImage item : images1) {
                        table.list.add(item);
                    }
                }
                break;

            case 4: /*findImageInGallery*/
                if (params == null || params.length == 0) {
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image.findImageInGallery()");
                } else if (!(params[0] instanceof LuaTable)) {
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.findImageInGallery()");
                } else {
                    // Yields null, and so no result array, when no image is found or the
                    // permission check does not return 50002.
                    retVal = KonyImage.findInGallery(params[0]);
                }
                break;

        }
        if (retVal != null) {
            return new Object[]{retVal};
        }
        return null;
    }
}
