/*
 * Static helpers shared by the widget and animation code. They convert between script values and
 * Java values for Lua and JS apps, attach and detach widgets through the VM bridge by reference
 * count, clone widget trees into their native counterparts, and handle small file, asset and unit
 * conversions. Lua apps have one-based indices shifted to zero-based and back, while JS apps keep
 * indices as they are. numberCache is created lazily by getCachedDouble and also read by
 * toLuaTable. needsClone is static state that checkNeedsClone writes and cloneIfNeeded reads.
 */
package app.animation;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.VmBridge;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public final class LuaValues {
    /**
     * Set by checkNeedsClone and cleared only by cloneIfNeeded before each check.
     */
    private static boolean needsClone = false;
    /**
     * Created on the first getCachedDouble call; toLuaTable reads it directly.
     */
    private static LruCache numberCache;

    // Lua apps use one-based indices: adj 0 moves down by one, adj 1 moves up by one.
    public static int adjustIndex(int idx, int adj) {
        if (KonyMain.isLuaApp()) {
            // Other adj values leave idx unchanged, and JS apps always get idx back as passed.
            idx = adj == 0 ? idx - 1 : adj == 1 ? idx + 1 : idx;
        }
        return idx;
    }

    public static WidgetStyle copyWithBackground(WidgetStyle style, LuaTable table) {
        // When the table is null or has no keys, the given style is returned as is. Otherwise a
        // copy is made and only the copy is modified.
        WidgetStyle newStyle = style;
        if (table != null) {
            Enumeration keys = table.map.keys();
            if (keys.hasMoreElements()) {
                newStyle = new WidgetStyle(newStyle);
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    Object val = table.getTable(key);
                    // Only the background_image key is applied and other keys are ignored. intern
                    // lets the == comparison match the literal, and a nil value clears the image.
                    if (key.intern() == "background_image") {
                        newStyle.setBackgroundImage((val == LuaNil.nil) ? null : (String) val);
                    }
                }
            }
        }
        return newStyle;
    }

    public static HashMap indexMethods(Library lib) {
        String[] methods = lib.getMethods();
        // Capacity equals the method count with load factor 1.0. Each name maps to its position in
        // getMethods, and a repeated name keeps its last position.
        HashMap indexed = new HashMap(methods.length, 1.0f);
        for (int i = 0; i < methods.length; i++) {
            indexed.put(methods[i], Integer.valueOf(i));
        }
        return indexed;
    }

    /**
     * This and the following one-line methods all return the same map as indexMethods.
     */
    public static HashMap getMethodIds(Library lib) {
        return indexMethods(lib);
    }

    public static HashMap getMethodIndices(Library lib) {
        return indexMethods(lib);
    }

    public static HashMap methodIndexMap(Library lib) {
        return indexMethods(lib);
    }

    public static HashMap toIdMap(Library lib) {
        return indexMethods(lib);
    }

    public static HashMap buildFunctionIdMap(Library lib) {
        return indexMethods(lib);
    }

    public static HashMap mapMethodIds(Library lib) {
        return indexMethods(lib);
    }

    public static void scheduleClone(LuaWidget original, LuaWidget parent) {
        // Runs the clone later on the UI thread; the cloneId is stamped when the task runs, not at
        // the time of this call.
        KonyMain.getUiHandler().post(new CloneTask(original, parent));
    }

    /**
     * A widget whose script clone already exists is skipped entirely, including its children and
     * the attach to parent. Otherwise its children are cloned first, as child widgets with no
     * parent, and attached to it in one addChildren call. Only the top widget is attached to
     * parent, and only when parent is non-null.
     */
    public static void cloneWidget(LuaWidget widget, LuaWidget parent, boolean isChild) {
        ArrayList<LuaWidget> children;
        if (!widget.isJsObjectCloneCreated()) {
            VmBridge bridge = KonyMain.getVmBridge();
            widget.createNativeClone(isChild);
            if (widget instanceof GestureContainerWidget) {
                children = ((GestureContainerWidget) widget).children;
                int len = children.size();
                for (int i = 0; i < len; i++) {
                    cloneWidget(children.get(i), null, true);
                }
                bridge.addChildren(widget, children);
            }
            if (parent != null) {
                children = new ArrayList(1);
                children.add(widget);
                bridge.addChildren(parent, children);
            }
        }
    }

    public static void releaseWidgets(LuaWidget parent, ArrayList widgets) {
        // A single widget goes through releaseWidget. With several, each count is decreased, and
        // those that reach zero are detached from parent in one removeChildren call. An empty list
        // does nothing.
        int len = widgets.size();
        if (len == 1) {
            releaseWidget(parent, (LuaWidget) widgets.get(0));
        } else if (len > 1) {
            LuaWidget[] children = (LuaWidget[]) widgets.toArray(new LuaWidget[len]);
            ArrayList<LuaWidget> orphans = null;
            for (int i = 0; i < len; i++) {
                LuaWidget widget = children[i];
                widget.decreaseReferenceCount();
                if (widget.getReferenceCount() == 0) {
                    if (orphans == null) {
                        orphans = new ArrayList();
                    }
                    orphans.add(widget);
                }
            }
            if (orphans != null && !orphans.isEmpty()) {
                KonyMain.getVmBridge().removeChildren(parent, orphans);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is swallowed, not only IOException.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Changes the value only in JS apps. There, null or nil becomes null, the text true or false
     * in any letter case becomes the matching Boolean, and anything else becomes null. Lua apps
     * get the value back as passed.
     */
    public static Object parseBooleanValue(Object obj) {
        if (KonyMain.isJsApp()) {
            if (obj == null || obj == LuaNil.nil) {
                obj = null;
            } else {
                try {
                    String s = obj.toString();
                    if (s.equalsIgnoreCase("true")) {
                        obj = Boolean.TRUE;
                    } else if (s.equalsIgnoreCase("false")) {
                        obj = Boolean.FALSE;
                    } else {
                        obj = null;
                    }
                } catch (Exception e) {
                    obj = null;
                }
            }
        }
        return obj;
    }

    /**
     * Each element must be a Double. Lua values are shifted down by one, so 3.0 becomes 2. JS
     * values are truncated, so 2.7 becomes 2.
     */
    public static List toIndexList(List luaIndices) {
        int size = luaIndices.size();
        List intIndices = new ArrayList(size);
        int i;
        if (KonyMain.isLuaApp()) {
            for (i = 0; i < size; i++) {
                intIndices.add(Integer.valueOf(((Double) luaIndices.get(i)).intValue() - 1));
            }
        } else {
            for (i = 0; i < size; i++) {
                intIndices.add(Integer.valueOf(((Double) luaIndices.get(i)).intValue()));
            }
        }
        return intIndices;
    }

    /**
     * Detaches child from parent through the bridge only when its count is zero after the
     * decrement.
     */
    public static void releaseWidget(LuaWidget parent, LuaWidget child) {
        child.decreaseReferenceCount();
        if (child.getReferenceCount() == 0) {
            KonyMain.getVmBridge().removeChild(parent, child);
        }
    }

    /**
     * Counts are checked before the increment, so the widgets at zero are the ones attached. With
     * several widgets, they are attached in one addChildren call.
     */
    public static void retainWidgets(LuaWidget parent, ArrayList widgets) {
        int len = widgets.size();
        if (len == 1) {
            retainWidget(parent, (LuaWidget) widgets.get(0));
        } else if (len > 1) {
            LuaWidget[] children = (LuaWidget[]) widgets.toArray(new LuaWidget[len]);
            ArrayList<LuaWidget> orphans = null;
            for (int i = 0; i < len; i++) {
                LuaWidget widget = children[i];
                if (widget.getReferenceCount() == 0) {
                    if (orphans == null) {
                        orphans = new ArrayList();
                    }
                    orphans.add(widget);
                }
                widget.increaseReferenceCount();
            }
            if (orphans != null && !orphans.isEmpty()) {
                KonyMain.getVmBridge().addChildren(parent, orphans);
            }
        }
    }

    /**
     * Returns true when the path exists and either listFiles returns null, or the final delete of
     * the directory succeeds. When listFiles returns null, true is returned and the result of that
     * delete is not consulted. Failures on nested entries do not affect the result.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        boolean result = false;
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                fileOrDirectory.delete();
                result = true;
            } else {
                // Entries are removed first because File.delete fails on a directory that is not
                // empty.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
                if (fileOrDirectory.delete()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Builds an array-style table of cached Doubles. In Lua apps each Integer is shifted up by
     * one, so 0 becomes 1.0. Returns null when the app is neither JS nor Lua. numberCache must
     * already exist, which getCachedDouble ensures.
     */
    public static LuaTable toLuaTable(List list) {
        LuaTable luaTable = null;
        int size = list.size();
        if (KonyMain.isJsApp()) {
            luaTable = new LuaTable(size, 0);
            for (int i = 0; i < size; i++) {
                luaTable.add(numberCache.get(list.get(i)));
            }
        } else if (KonyMain.isLuaApp()) {
            luaTable = new LuaTable(size, 0);
            for (int i = 0; i < size; i++) {
                luaTable.add(numberCache.get(((Integer) list.get(i)).intValue() + 1));
            }
        }
        return luaTable;
    }

    /**
     * Attaches child only when its count is still zero, then increments the count.
     */
    public static void retainWidget(LuaWidget parent, LuaWidget child) {
        if (child.getReferenceCount() == 0) {
            KonyMain.getVmBridge().addChild(parent, child);
        }
        child.increaseReferenceCount();
    }

    public static byte[] toByteArray(String str) {
        if (str == null) {
            return null;
        }
        int length = str.length();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Keeps only the low 8 bits of each char, so char 0x141 becomes byte 0x41.
            bytes[i] = (byte) str.charAt(i);
        }
        return bytes;
    }

    /**
     * Returns null when there is no app context. A missing or unreadable asset gives an empty or
     * partly loaded Properties rather than null, and the stream is closed either way.
     */
    public static Properties loadAssetProperties(String path) {
        Properties p = null;
        Context ctx = KonyApplication.getAppContext();
        if (ctx != null) {
            p = new Properties();
            InputStream is = null;
            try {
                is = ctx.getAssets().open(path);
                p.load(is);
            } catch (IOException e) {
            }
            closeQuietly(is);
        }
        return p;
    }

    public static Object coerceOrDefault(Object val, int type, Object dfltVal) {
        Object coerced = coerceType(val, type);
        // Falls back to dfltVal whenever coercion gives null, which includes nil input in JS apps.
        return coerced != null ? coerced : dfltVal;
    }

    /**
     * Clones only when the widget or some descendant has the do-layout or drag-event attribute
     * set. Unlike scheduleClone, this runs at once on the calling thread.
     */
    public static void cloneIfNeeded(LuaWidget orignal, LuaWidget parent) {
        // Cleared first so a result from an earlier call does not carry over.
        needsClone = false;
        checkNeedsClone(orignal);
        if (needsClone) {
            orignal.setTable("cloneId", System.currentTimeMillis());
            cloneWidget(orignal, parent, false);
        }
    }

    public static int secondsToMillis(int seconds) {
        // The int product overflows for inputs above 2147483.
        return seconds * 1000;
    }

    public static int millisToSeconds(int milliSec) {
        // Rounds to the nearest second: 1499 gives 1 and 1500 gives 2.
        return (int) Math.round(((double) milliSec) / 1000.0d);
    }

    public static Double getCachedDouble(int num) {
        // The same Double instance is returned while its entry stays among the 50 most recently
        // used.
        if (numberCache == null) {
            numberCache = new DoubleCache(50);
        }
        return (Double) numberCache.get(num);
    }

    public static int pxToDp(int pixelValue) {
        // Divides by the display density factor and rounds: 300 px at density 2.0 gives 150 dp.
        return Math.round(((float) pixelValue) / KonyMain.getAppContext().getResources().getDisplayMetrics().density);
    }

    // Type codes: 0 = Boolean, 1 = Double, 2 = String; values of another type are parsed from their text.
    public static Object coerceType(Object val, int type) {
        // Lua apps get val back unchanged. In JS apps, null and nil become null, and a value
        // already of the requested type is kept. Any other value is converted from its text by
        // parseAs, and an exception there gives null.
        if (KonyMain.isJsApp()) {
            boolean validVersion = true;
            if (val == null || val == LuaNil.nil) {
                val = null;
            } else {
                switch (type) {
                    case 0:
                        if (!(val instanceof Boolean)) {
                            validVersion = false;
                        }
                        break;
                    case 1:
                        if (!(val instanceof Double)) {
                            validVersion = false;
                        }
                        break;
                    case 2:
                        if (!(val instanceof String)) {
                            validVersion = false;
                        }
                        break;
                    default:
                        validVersion = false;
                        break;
                }
                if (!validVersion) {
                    try {
                        // For example, type 1 with the text 2.5 gives 2.5 and with abc gives null.
                        // Type 0 with yes gives false. An unknown type code returns the text
                        // unchanged.
                        val = parseAs(val.toString(), type);
                    } catch (Exception e) {
                        val = null;
                    }
                }
            }
        }
        return val;
    }

    /**
     * This and the following one-line methods all return the same result as coerceType.
     */
    public static Object coerce(Object val, int type) {
        return coerceType(val, type);
    }

    public static Object convert(Object val, int type) {
        return coerceType(val, type);
    }

    public static Object g(Object val, int type) {
        return coerceType(val, type);
    }

    public static Object valueAt(Object val, int type) {
        return coerceType(val, type);
    }

    public static Object asNumber(Object val, int type) {
        return coerceType(val, type);
    }

    public static Object getIndexed(Object val, int type) {
        return coerceType(val, type);
    }

    public static Object getValue(Object val, int type) {
        return coerceType(val, type);
    }

    private static Object parseAs(Object obj, int type) {
        Object result = obj;
        switch (type) {
            case 0:
                result = Boolean.parseBoolean((String) obj);
                break;
            case 1:
                try {
                    result = Double.parseDouble((String) obj);
                } catch (NumberFormatException e) {
                    result = null;
                }
                break;
            case 2:
                result = obj.toString();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sets the static flag if either attribute is non-nil on this widget or on any descendant, and
     * stops descending once it is set. Nothing here sets the flag back to false; cloneIfNeeded
     * clears it before each check.
     */
    public static boolean checkNeedsClone(LuaWidget widget) {
        if (!(widget.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT) == LuaNil.nil && widget.getTable(LuaWidget.ATTR_WIDGET_DRAG_EVENT) == LuaNil.nil)) {
            needsClone = true;
        }
        ArrayList<LuaWidget> children;
        int len;
        if (widget instanceof GestureContainerWidget) {
            children = ((GestureContainerWidget) widget).children;
            len = children.size();
            for (int i = 0; i < len && !needsClone; i++) {
                checkNeedsClone(children.get(i));
            }
        }
        return needsClone;
    }

    /**
     * Destroys each node before descending into its children, depth first in list order.
     */
    public static void destroyAll(List all) {
        Iterator it = all.iterator();
        while (it.hasNext()) {
            FlexWidget flexWidget = (FlexWidget) it.next();
            flexWidget.destroy();
            destroyAll(flexWidget.getChildWidgets());
        }
    }

    /**
     * Initialises each node before its children, depth first in list order.
     */
    public static void initAll(List all) {
        Iterator it = all.iterator();
        while (it.hasNext()) {
            FlexWidget flexWidget = (FlexWidget) it.next();
            flexWidget.init();
            initAll(flexWidget.getChildWidgets());
        }
    }

    public static void resetTree(FlexWidget tree) {
        // The whole tree is destroyed before any node is initialised again, with the root first in
        // both passes.
        tree.destroy();
        destroyAll(tree.getChildWidgets());
        tree.init();
        initAll(tree.getChildWidgets());
    }
}
