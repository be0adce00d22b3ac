/*
 * Wraps an image held in a DataSource and lets scripts measure, crop, scale, compress, export and
 * save it. Each constructor builds a source from a resource name, a Bitmap, raw data, another
 * image or a rendered widget, then stores the native handle. All but the widget constructor then
 * validate that the source can be decoded. Operations decode on demand through decodeBitmap, which
 * refreshes the cached size and MIME type, and replace source with their result. Results reach
 * script callbacks as messages on the main handler.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import com.solvavo.android.JsRuntimeState;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class KonyImage extends KonyJSObject {

    /**
     * -1 marks an unknown size; getWidth and getHeight then decode bounds lazily.
     */
    private int width = -1;

    private int height = -1;

    /**
     * Filled only when decoding goes through BitmapFactory; a source that already holds a Bitmap
     * leaves it null.
     */
    private String mimeType;

    private DataSource source;

    public KonyImage(String resourceName, long nativeHandle) {
        Uri uri;
        // App type 3 resolves the name through the runtime's resource lookup. Otherwise the
        // extension is stripped and the rest is looked up as a drawable, so "logo.png" becomes id
        // "logo" and an android.resource URI is built from the package name and the numeric id.
        if (KonyMain.getAppType() == 3) {
            uri = JsRuntimeState.getResourceUri(resourceName);
        } else {
            Context ctx = KonyMain.getAppContext();
            int pos;
            String id = resourceName;
            if((pos = resourceName.indexOf('.')) != -1) {
                id = id.substring(0, pos);
            }
            int drawableId = ctx.getResources().getIdentifier(id, "drawable", ctx.getPackageName());
            uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + drawableId);
        }
        source = new DataSource(uri, 0L);
        this.axy = nativeHandle;
        validate();
    }

    public KonyImage(KonyImage src, long nativeHandle) {
        // The other image's DataSource object is shared rather than copied; later operations
        // assign a new source to this field and leave the shared object in place.
        this.source = src.source;
        this.axy = nativeHandle;
        validate();
    }

    public KonyImage(Bitmap src, long nativeHandle) {
        this.source = new DataSource(src, 0L);
        this.axy = nativeHandle;
        validate();
    }

    public KonyImage(DataSource src, long nativeHandle) {
        this.source = src;
        this.axy = nativeHandle;
        validate();
    }

    public KonyImage(LuaWidget widget, long nativeHandle) {
        // A widget still in the backup state has no rendered view to capture, so it is rejected
        // with error 1001.
        if(widget.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
        View view = widget.getWidget();
        // The drawing cache is enabled only long enough to build a Bitmap from the view's current
        // rendering, then turned off again.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        this.source = new DataSource(bitmap, 0L);
        // No validate call follows here, so width and height stay -1 until first requested.
        this.axy = nativeHandle;
    }

    /**
     * Runs after construction; if nothing usable decodes it throws error 1000 and the constructor
     * fails with it.
     */
    private void validate() {
        boolean valid = source != null;

        // content type 1006 is decoded fully and kept as a bitmap, other types only need their bounds
        switch (source.getContentType()) {
            case 1006:
                Bitmap bitmap = decodeBitmap(false);
                if(bitmap != null) {
                    source = new DataSource(bitmap, 0L);
                } else {
                    valid = false;
                }
                break;

            default:
                decodeBitmap(true);
                if(width == -1 || height == -1) {
                    valid = false;
                }
                break;
        }

        if (!valid) {
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Content type 1004 already holds a Bitmap, 1005 holds a byte array, and anything else is read
     * as a stream. With onlyBounds true, BitmapFactory returns no bitmap and fills only size and
     * MIME type. Width, height and mimeType are overwritten on every call, so an IOException
     * leaves them at -1, -1 and null.
     */
    private Bitmap decodeBitmap(boolean onlyBounds) {
        Bitmap bitmap = null;
        int w = -1;
        int h = -1;
        String mimetype = null;
        if(source != null) {
            switch (source.getContentType()) {
                case 1004:
                    bitmap = (Bitmap) source.getData();
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();
                    break;

                case 1005:
                    byte[] st = (byte[]) source.getData();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = onlyBounds;
                    bitmap = BitmapFactory.decodeByteArray(st, 0, st.length, options);
                    w = options.outWidth;
                    h = options.outHeight;
                    mimetype = options.outMimeType;
                    break;

                default:
                    InputStream is = null;
                    try {
                        is = source.getInputStream();
                        options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = onlyBounds;
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                        w = options.outWidth;
                        h = options.outHeight;
                        mimetype = options.outMimeType;
                    } catch (IOException ioe) {
                        // intentionally blank
                    } finally {
                        // Closed in finally, so the stream is released whether decoding succeeds
                        // or throws.
                        LuaValues.closeQuietly(is);
                    }
                    break;
            }
        }
        width = w;
        height = h;
        mimeType = mimetype;
        return bitmap;
    }

    /*------------------------------- API Methods --------------------------------*/

    public final void crop(int left, int top, int width, int height) {
        Bitmap bitmap;
        // Width and height travel in the Rect's right and bottom slots as cropRegions expects;
        // crop(10, 20, 100, 50) keeps a 100 by 50 region starting at (10, 20).
        bitmap = cropRegions(source, new Rect[]{new Rect(left, top, width, height)})[0];

        if (bitmap != null) {
            // The cropped bitmap becomes the new source and its size is read directly, so no later
            // decode is needed for the getters.
            source = new DataSource(bitmap, 0L);
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        } else {
            throw new LuaError(1000, "Error", "Failed to crop image");
        }
    }

    /**
     * Type 0 encodes PNG and any other value JPEG. The percentage is clamped to 0..1 and scaled to
     * the 0 to 100 quality, so 0.85 becomes 85 and 1.5 becomes 100. The encoded bytes replace the
     * source, and width and height are reset to -1 so the next getter decodes the new data.
     */
    public final void compress2(int type, float percentage) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            boolean success = false;
            if (percentage > 1.0f) {
                percentage = 1.0f;
            } else if (percentage < 0.0f) {
                percentage = 0.0f;
            }
            if (type == 0) {
                format = Bitmap.CompressFormat.PNG;
            }
            if(bitmap != null) {
                bitmap = BitmapDecoder.adjustBitmap(source.getData(), bitmap);
            }
            success = bitmap.compress(format, (int) (percentage * 100), stream);
            if (success) {
                source = new DataSource(stream.toByteArray(), 0L);
                // reset width/height as its encoded again
                width = height = -1;
            } else {
                throw new LuaError(1000, "Error", "Failed to compress image.");
            }
        } else {
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }
    }

    /**
     * Scales both axes by one factor with filtering, so 0.5 turns a 200x100 image into 100x50. The
     * result passes through BitmapDecoder.adjustBitmap and is stored as a bitmap source with its
     * new size.
     */
    public final void scale(float scale) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (bitmap != null) {
                bitmap = BitmapDecoder.adjustBitmap(source.getData(), bitmap);
                source = new DataSource(bitmap, 0L);
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else {
                throw new LuaError(1000, "Error", "Failed to scale image.");
            }
        } else {
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }
    }

    /**
     * @param args table with albumName, imageName, overwrite, extensionType, onSuccess and onFailure
     */
    public final void writeToMediaGallery2(Object args) {
        String albumName = null;
        String imageName = null;
        boolean overwrite = false;
        String extensionType = null;
        Object onSuccessCallback = null;
        Object onFailureCallback = null;

        // Without a table argument every option keeps its default and both callbacks stay null.
        if(args != null && (args instanceof LuaTable)) {

            LuaTable params = (LuaTable) args;

            Object albumObject = params.getTable("albumName");
            // Absent keys come back as LuaNil.nil and keep their defaults, while a present key of
            // the wrong type is rejected with error 100.
            if (albumObject != LuaNil.nil) {
                if (albumObject instanceof String) {
                    albumName = (String) albumObject;
                } else {
                    throw new LuaError(100, "Error","Invalid albumName passed to writeToMediaGallery()");
                }
            } else {
                albumName = null;
            }

            Object imageNameObject = params.getTable("imageName");
            if (imageNameObject != LuaNil.nil) {
                if (imageNameObject instanceof String) {
                    imageName = (String) imageNameObject;
                } else {
                    throw new LuaError(100, "Error","Invalid imageName  passed to writeToMediaGallery()");
                }
            }

            Object overWriteObj = params.getTable("overwrite");
            if (overWriteObj != LuaNil.nil) {
                // A null result means the value could not be read as a boolean and is treated as
                // an invalid argument.
                Object objBool = LuaValues.parseBooleanValue(overWriteObj);
                if (objBool == null) {
                    throw new LuaError(100, "Error","Invalid overwrite type passed to writeToMediaGallery()");
                } else {
                    overwrite = (Boolean) objBool;
                }
            }

            Object extensionTypeObj = params.getTable("extensionType");
            if (extensionTypeObj != LuaNil.nil) {
                Object objNumb = LuaValues.coerce(extensionTypeObj, 1);
                if (objNumb == null) {
                    throw new LuaError(100, "Error","Invalid extension  passed to writeToMediaGallery()");
                } else {
                    Double option = (Double) objNumb;
                    // 0 selects png and 1 selects jpg; 0.9 truncates to 0 and so gives png, while
                    // 2 is rejected.
                    int extType = option.intValue();
                    if (extType == 0) {
                        extensionType = "png";
                    } else if (extType == 1) {
                        extensionType = "jpg";
                    } else {
                        throw new LuaError(100, "Error","Invalid extensionType  passed to writeToMediaGallery()");
                    }
                }
            }

            onSuccessCallback = params.getTable("onSuccess");
            if (onSuccessCallback != LuaNil.nil && !(onSuccessCallback instanceof Function)) {
                throw new LuaError(100, "Error","Invalid onSuccess callback  passed to writeToMediaGallery()");
            }
            onFailureCallback = params.getTable("onFailure");
            if (onFailureCallback != LuaNil.nil && !(onFailureCallback instanceof Function)) {
                throw new LuaError(100, "Error","Invalid onFailure callback  passed to writeToMediaGallery()");
            }
        }

        // A full decode here confirms the image is usable before any permission or storage work.
        Bitmap bitmap = decodeBitmap(false);
        if(bitmap == null) {
            postResult(onFailureCallback, 3, "INVALID IMAGE OBJECT");
            return;
        }

        try
        {
            // The save goes ahead only when the check returns 50002; any other result returns
            // silently, and an exception is reported as error 50001.
            if (PermissionChecker.checkOrThrow(1536, "denied") != 50002) {
                return;
            }
        }
        catch (Exception e)
        {
            postResult(onFailureCallback, 50001, "Insufficient permissions");
            return;
        }

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        long usableSpace = file.getUsableSpace();
        // Requires more than twice the bitmap's in-memory size free in the public Pictures
        // directory; a 4,000,000-byte bitmap needs over 8,000,000 usable bytes.
        if(usableSpace == 0 || usableSpace <= (bitmap.getByteCount() * 2)) {
            postResult(onFailureCallback, 2, "Insufficient external storage memory");
            return;
        }

        // The write runs on GalleryWriteThread, so this method returns before the save finishes
        // and the outcome arrives only through the callbacks.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            postResult(onFailureCallback, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
        } else {
            new GalleryWriteThread(this, bitmap, albumName, imageName, overwrite, extensionType, onSuccessCallback, onFailureCallback).start();
        }
    }

    /**
     * Method to return the image name present in the device gallery, echoes the API
     * kony.image.findImageInGallery
     *
     * @params jsTable - JS Table object containing below fields
     *
     * {
     *  imageName : string, mandatory
     *  albumName : string, optional
     * }
     *
     * @return RawBytes Object | Device location uri of image
     */
    public static Object findInGallery(Object jsTable) {
        Object result = null;

        LuaTable table = (LuaTable) jsTable;

        Object imageNameObj = table.getTable("imageName");
        // imageName must be present and a string; albumName may be absent but must be a string
        // when given.
        if (imageNameObj == LuaNil.nil || !(imageNameObj instanceof String)) {
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }

        String imageName = (String) imageNameObj;

        Object albumNameObj = table.getTable("albumName");

        String albumName = null;
        if (albumNameObj != LuaNil.nil) {
            if (!(albumNameObj instanceof String)) {
                throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
            }

            albumName = (String) albumNameObj;
        }

        // Only on a 50002 result is the gallery searched, and a found URI is wrapped as a
        // raw-bytes object; otherwise null is returned.
        if (PermissionChecker.checkOrThrow(512, "permissionsDenied") == 50002) {
            Uri uri = BitmapDecoder.findGalleryImage(albumName, imageName);

            if (uri != null) {
                result = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{uri});
            }
        }

        return result;
    }

    /*--------------------------- Accessors -------------------------*/

    public final Bitmap getBitmap() {
        Bitmap bitmap = decodeBitmap(false);
        return bitmap == null ? null : bitmap;
    }

    public final int getWidth() {
        // Decodes bounds only, never pixels, and only while the cached value is still -1.
        if(width == -1) {
            decodeBitmap(true);
        }

        return width;
    }

    public final int getHeight() {
        if(height == -1) {
            decodeBitmap(true);
        }

        return height;
    }

    public final DataSource getRawBytes(int type) {

        // First refreshes mimeType from the current source. Type -1 returns the data as it is.
        // Type 1 (JPEG) or 0 (PNG) re-encodes at full quality through compress2 when the MIME type
        // differs or is unknown, which also replaces this image's own source.
        decodeBitmap(true);

        if(type != -1 && mimeType == null) {
            /* inconsistent state type could not be determined.*/
            compress2(type, 1.0f);
        } else if(type == 1 && !(mimeType.equalsIgnoreCase("image/jpeg") || mimeType.equalsIgnoreCase("image/jpg"))) {
            // type not matching, convert to jpeg
            compress2(type, 1.0f);
        } else if(type == 0 && !mimeType.equalsIgnoreCase("image/png")) {
            // type not matching, convert to png
            compress2(type, 1.0f);
        }

        return (DataSource)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{source.getData()});
    }

    /**
     * Splits the image into an nx by ny grid using integer division, so leftover pixels on the
     * right and bottom are dropped; a 101x50 image with 2 and 2 gives 50x25 tiles. Counts below 1
     * become 1. Tiles are ordered column by column: every row of the first column, then the next
     * column.
     */
    public static KonyImage[] cropInTiles(KonyImage source, int nx, int ny) {
        if(nx <= 0) {
            nx = 1;
        }
        if(ny <= 0) {
            ny = 1;
        }

        int total = nx * ny;
        int w = source.getWidth();
        int h = source.getHeight();

        int tw = w / nx;
        int th = h / ny;

        Rect[] rects = new Rect[total];
        int pos = 0;

        for(int i = 0; i < nx; i++) {
            for(int j = 0; j < ny; j++) {
                Rect rect = new Rect();
                rect.left = i * tw ;
                rect.top = j * th ;
                rect.right = tw;
                rect.bottom = th;
                rects[pos++] = rect;
            }
        }

        return cropToRects(source, rects);
    }

    /**
     * Returns null for a null source or an empty rect array. Otherwise each cropped bitmap is
     * wrapped as raw bytes, then as a new image object through the VM, in rect order.
     */
    public static KonyImage[] cropToRects(KonyImage source, Rect[] rects) {
        KonyImage[] images = null;
        if(source != null && rects.length != 0) {
            Bitmap[] bitmaps = cropRegions(source.source, rects);
            images = new KonyImage[bitmaps.length];
            for(int i = 0; i < bitmaps.length; i++) {
                DataSource rawBytes = (DataSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{bitmaps[i]});
                images[i] = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]{rawBytes});
            }
        }
        return images;
    }

    // each rect holds left, top, width and height
    private static Bitmap[] cropRegions(DataSource source, Rect[] rects) {

        Bitmap bitmap = null;
        BitmapRegionDecoder decoder = null;

        // A bitmap source is cropped directly; byte and stream sources go through a
        // BitmapRegionDecoder so only the requested regions are decoded.
        switch(source.getContentType()) {
            case 1004:
                bitmap = (Bitmap) source.getData();
                break;

            case 1005:
                byte[] st = (byte[]) source.getData();
                try {
                    decoder = BitmapRegionDecoder.newInstance(st, 0, st.length, true);
                } catch (IOException ioe) {
                    throw new LuaError(1000, "Error", "Failed to crop iamge");
                }
                break;

            default:
                InputStream is = null;
                try {
                    is = source.getInputStream();
                    decoder = BitmapRegionDecoder.newInstance(is, true);
                } catch (IOException ioe) {
                    throw new LuaError(1000, "Error", "Failed to crop iamge");
                } finally {
                    LuaValues.closeQuietly(is);
                }
                break;
        }

        if(bitmap == null && decoder == null) {
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }

        Bitmap[] bitmaps = new Bitmap[rects.length];
        int i = 0;
        for(Rect rect : rects) {
            Bitmap cropped = null;
            if(bitmap != null) {
                cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right, rect.bottom);
            } else if(decoder != null) {
                // The decoder takes edge coordinates, so width and height are added back: a 10,
                // 20, 50, 40 rect decodes the region from (10, 20) to (60, 60).
                cropped = decoder.decodeRegion(new Rect(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom), null);
            }
            // A single failed region aborts the whole batch with error 1000, so callers never get
            // a partial array.
            if(cropped == null) {
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } else {
                bitmaps[i++] = cropped;
            }
        }

        return bitmaps;
    }

    // Posts a failure callback with an error code and message
    public static void postResult(Object callback, int konyErrorCode, String konyErrorMessage) {
        // Callbacks equal to LuaNil.nil are skipped. Otherwise the callback goes in msg.obj with
        // what set to 1, and the code and message go into the bundle as key0 and key1 for the main
        // handler.
        if (callback != (LuaNil.nil))
        {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;

            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", Integer.valueOf(konyErrorCode));
            bundle.putSerializable("key1", konyErrorMessage);
            msg.setData(bundle);

            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    /*------ Callbacks ------*/

    public static void postSuccess(Object callback, String imageFullName) {
        // Uses the same message shape as postResult but with one bundle entry, key0, holding the
        // saved image name.
        if (callback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;

            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", imageFullName);
            msg.setData(bundle);

            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
