/*
 * Keeps the script runtime's process-wide state in static fields: the current context id and the
 * counter that numbers contexts, the readiness flags, and the vectors of pending services and
 * registered masters. The single instance is needed only for the folder paths, which all hang off
 * the app's files directory as <files>/JSRuntime and its fonts and resources subfolders. unzip
 * extracts an archive under a folder, stops at the first entry whose path would land outside it,
 * and turns I/O failures into script errors through ExceptionConverter.
 */
package com.solvavo.android;

import android.net.Uri;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.ExceptionConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * State of the script runtime: the current script context, the readiness flags, and the folders
 * of the runtime's files.
 */
public final class JsRuntimeState {
    public static JSDebugAgent debugAgent;
    public static Vector pendingServices = new Vector();
    public static Vector registeredMasters = new Vector();
    public static boolean vmReady = false;
    public static boolean debugReady = false;
    public static boolean scriptReady = false;
    /**
     * 0 means no context has been made yet; createContext is the only writer.
     */
    private static long context = 0L;
    /**
     * Highest id handed out so far; it only grows, so an id is not reused within the process.
     */
    private static long lastContext = 0L;
    private static boolean launched = false;
    private static JsRuntimeState instance;

    private JsRuntimeState() {
    }

    public static synchronized JsRuntimeState getInstance() {
        if (instance == null) {
            instance = new JsRuntimeState();
        }
        return instance;
    }

    /**
     * A new script context; the old one must have been disposed.
     */
    public static synchronized long createContext() {
        // Pre-increment: the first call returns 1, the next 2, and so on.
        context = ++lastContext;
        return context;
    }

    public static synchronized long getContext() {
        return context;
    }

    /**
     * Debugging is on when the build properties say DEBUG=true.
     */
    public static boolean isDebugEnabled() {
        // A missing DEBUG property gives null, which equalsIgnoreCase treats as no match, so
        // debugging is off; "TRUE" or "True" turn it on as well.
        return "true".equalsIgnoreCase(KonyApplication.buildProperties.getProperty("DEBUG"));
    }

    public static void setLaunched(boolean value) {
        launched = value;
    }

    public static boolean isLaunched() {
        return launched;
    }

    public String getBasePath() {
        return KonyMain.getAppContext().getFilesDir().getAbsolutePath();
    }

    public String getRootPath() {
        return getBasePath() + "/JSRuntime";
    }

    public String getFontsPath() {
        return getRootPath() + "/fonts";
    }

    public static Uri getResourceUri(String name) {
        // For name "a.png" this is a file: Uri of <files>/JSRuntime/resources/a.png; whether the
        // file exists is not checked.
        return Uri.fromFile(new File(getInstance().getRootPath() + "/resources/" + name));
    }

    /**
     * Extracts every entry of the zip file under destFolder; an I/O failure is a script error.
     */
    public static void unzip(File zip, String destFolder) {
        try {
            unzipEntries(zip, destFolder);
        } catch (IOException e) {
            throw ExceptionConverter.convert(e);
        }
    }

    private static void unzipEntries(File zip, String destFolder) throws IOException {
        ZipFile file = new ZipFile(zip);
        try {
            File root = new File(destFolder);
            // The trailing separator keeps a sibling folder such as <dest>2 from passing the
            // prefix test for <dest>.
            String rootPath = root.getCanonicalPath() + File.separator;
            java.util.Enumeration entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File target = new File(root, entry.getName());
                // Canonical paths resolve .. and links, so an entry like ../x ends up outside
                // rootPath and ends the extraction with entries already written left in place;
                // appending the separator here lets an entry that names the root itself pass.
                if (!(target.getCanonicalPath() + File.separator).startsWith(rootPath)) {
                    throw new IOException("Zip entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Archives may hold files without entries for their folders, so each file's parent
                // folders are made here.
                target.getParentFile().mkdirs();
                InputStream in = file.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the entry and, with a non-empty buffer, never
                    // 0, so the loop ends only there.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            // Closes the archive whether extraction finished or threw.
            file.close();
        }
    }
}
