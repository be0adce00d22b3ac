/*
 * Saves a bitmap to the device gallery on its own thread. The constructor captures the bitmap,
 * album and image names, the overwrite flag, the extension and two script callbacks, and run
 * passes them to BitmapDecoder.saveToGallery. A non-null saved name is sent to the success
 * callback through postSuccess. A null name or any exception is sent to the failure callback with
 * code 3 and a message.
 */
package app.animation;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;

final class GalleryWriteThread extends Thread {

    private Bitmap bitmap;
    private Object successCallback;
    private Object failureCallback;
    private String albumName;
    private String imageName;
    /**
     * Boxed from the constructor's primitive boolean argument, so it is never null when run
     * unboxes it.
     */
    private Boolean overwrite;
    private String extensionType;
    private KonyImage owner;


    public GalleryWriteThread(KonyImage owner, Bitmap bitmap, String albumName, String imageName, boolean overwrite, String extensionType, Object successCallback, Object failureCallback) {
        super();
        this.owner = owner;
        this.bitmap = bitmap;
        this.failureCallback = failureCallback;
        this.successCallback = successCallback;
        this.albumName = albumName;
        this.imageName = imageName;
        this.overwrite = overwrite;
        this.extensionType = extensionType;
    }

    @Override
    public final void run() {
        String savedName = null;
        try {
            savedName = BitmapDecoder.saveToGallery(bitmap, albumName, imageName, overwrite.booleanValue(), extensionType);
            if (savedName != null) {
                KonyImage.postSuccess(successCallback, savedName);
            } else {
                KonyImage.postResult(failureCallback, 3, "Failed to insert/update the image");
            }
        } catch (FileNotFoundException fe) {
            KonyImage.postResult(failureCallback, 3, fe.getMessage());
        } catch (IOException ioe) {
            KonyImage.postResult(failureCallback, 3, ioe.getMessage());
        } catch (Exception e) {
            KonyImage.postResult(failureCallback, 3, e.getMessage());
        }
    }
}
