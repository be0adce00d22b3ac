/*
 * Keeps the module loaders read from functionalModules.xml and tracks, per thread, which module
 * names that thread has started loading. parseModules hands the map to a SAX handler, and tryLoad,
 * allRequiredLoaded and ModuleLoadTask then check isLoading before calling loadModule. Outcomes
 * reach script callbacks as what=1 Messages on KonyMain's handler. releaseThread and reset drop
 * the tracking state.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class ModuleRegistry {

    /**
     * Insertion-ordered map from module name to its ModuleLoader, so allRequiredLoaded visits
     * modules in the order they were added.
     */
    static LinkedHashMap modules = new LinkedHashMap();
    // Names of modules currently being loaded, keyed by thread id as a string
    private static HashMap loadingByThread = new HashMap();

    /**
     * Null, empty and whitespace-only names give false, but the lookup uses the untrimmed name, so
     * " a" does not match "a".
     */
    public static boolean isRegistered(String moduleName) {
        return moduleName != null && moduleName.trim().length() != 0
                ? modules.containsKey(moduleName) : false;
    }

    /**
     * A module already loading on this thread counts as success without a second load, and an
     * unknown name gives false.
     */
    public static boolean tryLoad(String moduleName) {
        if (isLoading(moduleName)) {
            return true;
        }
        ModuleLoader loader = (ModuleLoader) modules.get(moduleName);
        return loader != null ? loadModule(loader, null) : false;
    }

    static boolean isLoading(String moduleName) {
        // Thread ids are keyed as decimal strings, for example thread 12 as "12", the same form
        // used by loadModule and releaseThread.
        String threadId = "" + Thread.currentThread().getId();
        if (threadId != null) {
            HashSet loading = (HashSet) loadingByThread.get(threadId);
            return loading != null && loading.contains(moduleName);
        }
        return false;
    }

    /**
     * Sends only the module name under key0, whereas sendError uses the same what=1 and adds the
     * code and message under key1 and key2.
     */
    public static void sendResult(String moduleName, Function callback) {
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", moduleName);
            msg.setData(data);
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    public static void sendError(String moduleName, Function callback, int errorCode,
            String errorMsg) {
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle data = new Bundle(3);
            data.putSerializable("key0", moduleName);
            data.putSerializable("key1", errorCode);
            data.putSerializable("key2", errorMsg);
            msg.setData(data);
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    /**
     * Returns at once, and the lookup, load or error report happen later when the handler runs the
     * task.
     */
    public static void runAsync(String moduleName, Function onSuccess,
            Function onFailure) {
        KonyMain.getHandler().post(new ModuleLoadTask(moduleName, onSuccess, onFailure));
    }

    /**
     * Marks the name as loading before calling load, so a nested request for the same module on
     * this thread sees it as loading. On false the mark is removed, and on true it stays until
     * releaseThread or reset.
     */
    static boolean loadModule(ModuleLoader loader, ModuleCallbacks callbacks) {
        String threadId = "" + Thread.currentThread().getId();
        HashSet loading = (HashSet) loadingByThread.get(threadId);
        if (loading == null) {
            loading = new HashSet();
            loadingByThread.put("" + Thread.currentThread().getId(), loading);
        }
        String name = loader.getName();
        loading.add(name);
        boolean result = loader.load(callbacks);
        if (!result) {
            loading.remove(name);
        }
        return result;
    }
    
    public static void releaseThread(long threadId) {
        loadingByThread.remove("" + threadId);
    }

    /**
     * Gives true only if the file was found and the parse finished, while any exception is
     * swallowed and gives false.
     */
    public static boolean parseModules() {
        InputStream stream = null;
        boolean result = false;
        try {
            stream = openModulesXml();
            if (stream == null) {
                return false;
            }
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();

            // Each feature is set on its own with failures ignored, so a factory lacking one still
            // parses, with external entities off and secure processing on.
            try {
                saxFactory.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false);
            } catch (Exception e) {
            }

            try {
                saxFactory.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }

            try {
                saxFactory.setFeature(
                        "http://javax.xml.XMLConstants/feature/secure-processing", true);
            } catch (Exception e) {
            }

            SAXParser saxParser = saxFactory.newSAXParser();
            saxParser.parse(stream, new ModuleXmlHandler(modules));
            result = true;
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * For app type 3 the file comes from the runtime root path, otherwise it is opened from the
     * assets root only if listed there, else the result is null.
     */
    private static InputStream openModulesXml() throws IOException {
        InputStream stream = null;

        if (KonyMain.getAppType() == 3) {
            FileInputStream fis = null;
            try {
                File file = new File(com.solvavo.android.JsRuntimeState.getInstance().getRootPath()
                        + File.separator + "functionalModules.xml");
                fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = fis.read(buf)) != -1) {
                    baos.write(buf, 0, n);
                }

                // Copying the whole file into memory lets the file handle close here while the
                // caller still gets a stream.
                stream = new ByteArrayInputStream(baos.toByteArray());
                fis.close();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            String[] files = KonyMain.getAppContext()
                .getResources().getAssets().list("");
            if (Arrays.asList(files).contains("functionalModules.xml")) {
                stream = KonyMain.getAppContext().getAssets().open("functionalModules.xml");
            }
        }

        return stream;
    }

    /**
     * Loads each required module not already loading on this thread, in map order, and returns
     * false at the first failed load, leaving later ones untried. An empty map gives true.
     */
    public static boolean allRequiredLoaded() {
        for (Iterator it = modules.keySet().iterator(); it.hasNext();) {
            String moduleName = (String) it.next();
            ModuleLoader loader = (ModuleLoader) modules.get(moduleName);
            if (loader.isRequired() && !isLoading(moduleName) && !loadModule(loader, null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the modules and the loading sets of every thread.
     */
    public static void reset() {
        modules.clear();
        loadingByThread.clear();
    }
}
