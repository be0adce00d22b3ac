/*
 * Runs the Java image filters through the app's kony.filter calls on a 3 by 3 bitmap and compares
 * the output pixels. Later calls reuse the same filter object after its data is cleared, to check
 * the error code each bad parameter set gets. image builds the input, filter applies a parameter
 * table and reads back all nine pixels, and refused expects the apply call to raise a LuaError
 * with a given code.
 */
package app.animation;

import static com.solvavo.Tables.list;
import static com.solvavo.Tables.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** kony.filter.createFilter and Filter.applyFilter / getOutputImage with the Java filters, from the started app. */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterTest {

    /**
     * The red, green and blue values differ, so a swapped or inverted result shows which channel
     * went where.
     */
    private static final int DARK = Color.rgb(10, 20, 30);
    private static final int WHITE = Color.WHITE;

    /** 3 x 3, all DARK but a white centre. */
    private static KonyImage image() {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(DARK);
        bitmap.setPixel(1, 1, WHITE);
        // The bitmap is wrapped as a kony.image.Image object through the JS VM, the same way the
        // app would create one.
        return (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[] {bitmap});
    }

    private static int[] filter(ImageFilter filter, Object... params) {
        AppHost.call("kony.filter.Filter", "applyFilter", filter, table(params));
        // The filtered picture is taken from the first result of getOutputImage after applyFilter.
        Bitmap out = ((KonyImage) AppHost.call("kony.filter.Filter", "getOutputImage", filter)[0]).getBitmap();
        int[] pixels = new int[9];
        // The stride of 3 fills the array row by row, so index 0 is the top-left corner and index
        // 4 is the white centre.
        out.getPixels(pixels, 0, 3, 0, 0, 3, 3);
        return pixels;
    }

    private static int[] all(int color) {
        return new int[] {color, color, color, color, color, color, color, color, color};
    }

    private static LuaTable v(double a, double b, double c, double d) {
        return list(a, b, c, d);
    }

    private static void refused(ImageFilter filter, int code, Object... params) {
        try {
            AppHost.call("kony.filter.Filter", "applyFilter", filter, table(params));
            // fail() throws an AssertionError, not a LuaError, so a call that succeeds escapes the
            // catch and fails the test.
            fail();
        } catch (LuaError e) {
            assertEquals(code, e.code);
        }
    }

    @Test
    public void javaFiltersGiveTheirPixelsAndBadParametersAreRefused() throws Exception {
        AppHost.start();
        ImageFilter filter = (ImageFilter) AppHost.call("kony.filter", "createFilter")[0];
        KonyImage in = image();
        // median, minimum and maximum over the 3 x 3 window
        assertArrayEquals(all(DARK), filter(filter, "filterName", 1003.0, "inputImage", in, "inputRadius", 1.0));
        assertArrayEquals(all(DARK), filter(filter, "filterName", 1004.0, "inputImage", in, "inputRadius", 2.0));
        // Every pixel's radius-1 window reaches the centre at (1, 1), so the maximum is white in
        // all nine places.
        assertArrayEquals(all(WHITE), filter(filter, "filterName", 1005.0, "inputImage", in, "inputRadius", 1.0));
        // colour matrix (red and blue swapped, +5 on green), invert, monochrome
        int[] swapped = filter(filter, "filterName", 1006.0, "inputImage", in, "inputRVector", v(0, 0, 1, 0),
                "inputGVector", v(0, 1, 0, 0), "inputBVector", v(1, 0, 0, 0), "inputAVector", v(0, 0, 0, 1),
                "inputBiasVector", v(0, 5, 0, 0));
        // For a dark pixel (10, 20, 30), red takes blue's 30, green becomes 20 + 5 = 25 and blue
        // takes red's 10.
        assertEquals(Color.rgb(30, 25, 10), swapped[0]);
        // The white centre stays 255 on green even with the +5 bias.
        assertEquals(Color.rgb(255, 255, 255), swapped[4]);
        // Each channel becomes 255 minus its value: 255 - 10, 255 - 20 and 255 - 30 give 245, 235
        // and 225.
        assertEquals(Color.rgb(245, 235, 225), filter(filter, "filterName", 1008.0, "inputImage", in)[0]);
        assertEquals(Color.rgb(30, 30, 30), filter(filter, "filterName", 1021.0, "inputImage", in)[0]);

        AppHost.call("kony.filter.Filter", "clearFilterData", filter);
        // After clearFilterData the call returns null as a whole, not an array with a null entry.
        assertEquals(null, AppHost.call("kony.filter.Filter", "getOutputImage", filter));
        // Leaving out inputRadius for the median filter gives 100.
        refused(filter, 100, "filterName", 1003.0, "inputImage", in);
        // A radius of 3 on a 3 by 3 image, or a radius given as text, gives 101.
        refused(filter, 101, "filterName", 1003.0, "inputImage", in, "inputRadius", 3.0);
        refused(filter, 101, "filterName", 1004.0, "inputImage", in, "inputRadius", "wide");
        // A missing inputImage gives 100, and a file name string in its place gives 101.
        refused(filter, 100, "filterName", 1005.0, "inputRadius", 1.0);
        refused(filter, 101, "filterName", 1005.0, "inputImage", "photo.png", "inputRadius", 1.0);
        // An unknown filterName such as 999 gives 102.
        refused(filter, 102, "filterName", 999.0, "inputImage", in);
        // A colour vector with only three entries gives 100.
        refused(filter, 100, "filterName", 1006.0, "inputImage", in, "inputRVector", list(1.0, 0.0, 0.0));
    }
}
