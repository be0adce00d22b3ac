/*
 * Starts the app, then either prints the library registry's namespaces and class names and saves a
 * PNG of the window, or runs each call written in the calls property. The calls text is cut first
 * at ';' and each call at spaces, always outside quotes and brackets. The first word gives the
 * namespace and method, and value turns the other words into arguments. Each result is printed
 * through show, which the nested callback also uses. Last, the main looper is idled in 100 ms
 * steps for the wait time, with AppHost.settle after each step, so that timers started by the
 * calls can fire.
 */
package com.quaranex.token;

import android.graphics.Bitmap;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TableParser;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see README): starts the app under Robolectric, then runs the calls of
 * -Dcalls through the engine stand-in and prints each result; with no calls it prints the
 * registered namespaces and saves the screen to target/screen.png.
 *
 *   mvn -B -q test -Dtest=StartCommand -Dcalls='BogotaApi.getOTP "sv" "dv" "1234" "fp"; kony.timer.schedule "t" fn 1 false'
 *
 * Arguments: "strings", numbers, true/false, nil, JSON tables ({...} or [...]) and fn (a callback
 * that prints what it is called with). Calls are separated by ';'. After the calls, pending timers
 * are let run for -Dwait seconds (default 2).
 */
@RunWith(ApacheHttpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        // The property is trimmed, so a value of only blanks also selects the listing mode below.
        String calls = System.getProperty("calls", "").trim();
        if (calls.isEmpty()) {
            System.out.println("namespaces: " + Arrays.toString(KonyMain.getLibraryRegistry().getNamespaces()));
            System.out.println("classes: " + Arrays.toString(KonyMain.getLibraryRegistry().getClassNames()));
            saveScreen(activity, System.getProperty("screen", "target/screen.png"));
            return;
        }
        // split keeps empty pieces when cutting at ';', so "a;;b" or a trailing ';' gives blank
        // calls, which are skipped here.
        for (String call : split(calls, ';')) {
            if (call.trim().isEmpty()) {
                continue;
            }
            List<String> words = split(call.trim(), ' ');
            String name = words.get(0);
            // The last dot divides the name, so "kony.timer.schedule" gives namespace "kony.timer"
            // and method "schedule"; with no dot, dot is -1, the namespace is "" and the whole
            // name is the method.
            int dot = name.lastIndexOf('.');
            String ns = dot < 0 ? "" : name.substring(0, dot);
            String method = name.substring(dot + 1);
            Object[] args = new Object[words.size() - 1];
            for (int i = 1; i < words.size(); i++) {
                // The word's position goes into the callback name, so fn as the second argument of
                // kony.timer.schedule prints as "kony.timer.schedule#2"; a word value cannot read
                // throws here, outside the try, and ends the run.
                args[i - 1] = value(words.get(i), name + "#" + i);
            }
            // Only RuntimeException is caught, so a call that fails prints an error line and the
            // remaining calls still run.
            try {
                Object[] result = AppHost.call(ns, method, args);
                AppHost.settle();
                System.out.println(name + " -> " + show(result));
            } catch (RuntimeException e) {
                System.out.println(name + " -> error " + e);
            }
        }
        // The wait is read in seconds and may be fractional, for example "0.25" gives 250 ms,
        // which the loop runs as three 100 ms steps (t = 0, 100, 200), so it rounds up to whole
        // steps.
        long waitMs = (long) (Double.parseDouble(System.getProperty("wait", "2")) * 1000);
        for (long t = 0; t < waitMs; t += 100) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            AppHost.settle();
        }
    }

    /** Prints what it is called with. */
    static final class PrintingCallback extends Function {
        /**
         * Holds the "call#position" label built in start.
         */
        private final String name;

        PrintingCallback(String name) {
            this.name = name;
        }

        @Override
        public Object[] execute(Object[] args) {
            System.out.println("callback " + name + " called with " + show(args));
            return null;
        }
    }

    /**
     * The checks run in order: a leading quote makes a string by dropping the first and last
     * characters and unescaping \", then {, [, fn, true/false and nil, and any other word must
     * parse as a double, so "1" becomes 1.0.
     */
    private static Object value(String word, String callbackName) {
        if (word.startsWith("\"")) {
            return word.substring(1, word.length() - 1).replace("\\\"", "\"");
        }
        if (word.startsWith("{") || word.startsWith("[")) {
            return TableParser.parse(word);
        }
        if (word.equals("fn")) {
            return new PrintingCallback(callbackName);
        }
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        if (word.equals("nil")) {
            return LuaNil.nil;
        }
        return Double.valueOf(word);
    }

    /** Splits at sep outside quotes and brackets. */
    private static List<String> split(String text, char sep) {
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A quote after a backslash is escaped and does not toggle the quoted state.
            if (c == '"' && (i == 0 || text.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            }
            if (c == sep && !quoted && depth == 0) {
                // Empty pieces are dropped only for the space separator, so several spaces between
                // words give no empty argument.
                if (current.length() > 0 || sep != ' ') {
                    parts.add(current.toString());
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            parts.add(current.toString());
        }
        return parts;
    }

    /**
     * Formats recursively: arrays as [..], LuaTable list items first and then its map entries as
     * key=value, strings in quotes, and anything else through String.valueOf, so a null result
     * prints as "null".
     */
    static String show(Object value) {
        if (value instanceof Object[]) {
            StringBuilder b = new StringBuilder("[");
            for (Object item : (Object[]) value) {
                // The length check puts a comma before every item but the first, since the builder
                // holds only the opening bracket until then.
                b.append(b.length() > 1 ? ", " : "").append(show(item));
            }
            return b.append("]").toString();
        }
        if (value instanceof LuaTable) {
            LuaTable t = (LuaTable) value;
            StringBuilder b = new StringBuilder("{");
            for (int i = 0; i < t.size(); i++) {
                b.append(b.length() > 1 ? ", " : "").append(show(t.list.elementAt(i)));
            }
            for (Object key : t.map.keySet()) {
                b.append(b.length() > 1 ? ", " : "").append(key).append("=").append(show(t.map.get(key)));
            }
            return b.append("}").toString();
        }
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        return String.valueOf(value);
    }

    private static void saveScreen(BogotaMobileBank activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has size 0, and createBitmap rejects a zero width or
        // height, so each side is at least 1.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + path + " (" + w + "x" + h + ")");
    }
}
