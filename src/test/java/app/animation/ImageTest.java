/*
 * Exercises kony.image.Image and kony.ui.imagingAPI through the started app with real bitmaps. The
 * tests build images from PNG bytes or a file, crop, scale, re-encode, tile and save them to the
 * media gallery, and check the error code for each bad argument. Helpers make solid blue PNG
 * bytes, wrap data as kony.types.RawBytes objects, and read a first result as a number.
 */
package app.animation;

import static app.animation.DeviceFeaturesTest.assertRefused;
import static app.animation.DeviceFeaturesTest.list;
import static app.animation.DeviceFeaturesTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Images and imaging (real bitmaps: NATIVE graphics), called from the started app through the engine stand-in. */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    /**
     * Bitmap.compress ignores the quality value for lossless PNG, and the bytes begin with the PNG
     * signature, whose first byte is 0x89.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Object rawBytes(Object data) {
        // Both byte arrays and File objects are wrapped this way in these tests.
        return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {data});
    }

    private static double number(Object[] result) {
        // Results come back as Double, so any other type fails here with a ClassCastException.
        return (Double) result[0];
    }

    @Test
    public void imageFromBytesAndFileIsCroppedScaledCompressedAndSaved() throws Exception {
        BogotaMobileBank app = AppHost.start();
        String ns = "kony.image.Image";
        KonyImage image = (KonyImage) KonyJSVM.createJSObject(ns, new Object[] {rawBytes(png(40, 20))});
        assertEquals(40.0, number(AppHost.call(ns, "getImageWidth", image)), 0);
        // With x 10, y 0 and a 20 by 10 size, the crop keeps a part 20 wide and 10 high.
        AppHost.call(ns, "cropToRect", image, list(10.0, 0.0, 20.0, 10.0));
        assertEquals(20.0, number(AppHost.call(ns, "getImageWidth", image)), 0);
        AppHost.call(ns, "scale", image, 0.5);
        // The height after the crop, 10, times 0.5 gives 5.
        assertEquals(5.0, number(AppHost.call(ns, "getImageHeight", image)), 0);
        AppHost.call(ns, "compress", image, 0.8);
        byte[] jpeg = (byte[]) ((DataSource) AppHost.call(ns, "getImageAsRawBytes", image)[0]).getData();
        // 0xFF 0xD8 is the JPEG start marker, so compress left the bytes JPEG-encoded.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // asking for PNG re-encodes
        byte[] again = (byte[]) ((DataSource) AppHost.call(ns, "getImageAsRawBytes", image, 0.0)[0]).getData();
        // 0x89 is the first byte of the PNG signature, so the image was encoded again as PNG.
        assertEquals((byte) 0x89, again[0]);

        File file = new File(app.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(8, 6));
        }
        // A File wrapped as raw bytes is read from disk, and the 8 by 6 picture gives a height of
        // 6.
        KonyImage fromFile = (KonyImage) KonyJSVM.createJSObject(ns, new Object[] {rawBytes(file)});
        assertEquals(6.0, number(AppHost.call(ns, "getImageHeight", fromFile)), 0);

        // Both storage permissions and a mounted external storage are set before the gallery
        // write.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordingFunction saved = new RecordingFunction();
        RecordingFunction failed = new RecordingFunction();
        AppHost.call(ns, "writeToMediaGallery", fromFile,
                table("albumName", "Bank", "imageName", "logo", "onSuccess", saved, "onFailure", failed));
        // The success callback must have been called and the failure callback never.
        assertNotNull(saved.next());
        assertTrue(failed.none());

        // bad arguments are refused with their error
        assertRefused(100, () -> KonyJSVM.createJSObject(ns, new Object[0]));
        assertRefused(101, () -> KonyJSVM.createJSObject(ns, new Object[] {42.0}));
        assertRefused(1000, () -> KonyJSVM.createJSObject(ns, new Object[] {rawBytes(new byte[] {1, 2, 3})}));
        // An albumName given as a number is refused with 100.
        assertRefused(100, () -> AppHost.call(ns, "writeToMediaGallery", fromFile, table("albumName", 5.0)));
    }

    @Test
    public void imagingApiCreatesAndTilesImages() {
        AppHost.start();
        String ns = "kony.ui.imagingAPI";
        KonyImage image = (KonyImage) AppHost.call(ns, "createImage", rawBytes(png(30, 10)))[0];
        // A 30 pixel wide image cut into 3 tiles across and 1 down gives 3 tiles of 30 / 3 = 10
        // pixels wide.
        LuaTable tiles = (LuaTable) AppHost.call(ns, "cropImageInTiles", image, 3.0, 1.0)[0];
        assertEquals(3, tiles.size());
        assertEquals(10, ((KonyImage) tiles.list.get(2)).getWidth());
        LuaTable rects = new LuaTable();
        rects.add(list(0.0, 0.0, 4.0, 5.0));
        // A 4 by 5 rectangle from the top-left corner gives a piece 5 high.
        KonyImage piece = (KonyImage) ((LuaTable) AppHost.call(ns, "cropImageInTilesForRects", image, rects)[0]).list.get(0);
        assertEquals(5, piece.getHeight());
        // A number in place of raw bytes, and an Image in place of a snapshot source, are both
        // refused with 101.
        assertRefused(101, () -> AppHost.call(ns, "createImage", 42.0));
        assertRefused(101, () -> AppHost.call(ns, "createImageFromSnapShot", image));
    }

    @Test
    public void imageAskedForAsPngIsSavedAsPng() throws Exception {
        BogotaMobileBank app = AppHost.start();
        String ns = "kony.image.Image";
        KonyImage image = (KonyImage) KonyJSVM.createJSObject(ns, new Object[] {rawBytes(png(8, 6))});
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordingFunction saved = new RecordingFunction();
        AppHost.call(ns, "writeToMediaGallery", image,
                table("albumName", "Bank", "imageName", "card", "extensionType", 0.0, "onSuccess", saved));
        // An extensionType of 0.0 adds .png to the imageName, and the saved name is the first
        // argument passed to onSuccess.
        assertEquals("card.png", saved.next()[0]);
    }
}
