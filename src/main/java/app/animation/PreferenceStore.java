package app.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable values across runs in the app's shared preferences, one entry per key.
 */
public final class PreferenceStore {
    private static final String PREFS_NAME = "konyPreferenceStore";

    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never written or its value cannot be read back.
     */
    public final Object read(String key) {
        // Each value is stored as Base64 of its Java serialization, one string per key.
        String encoded = prefs.getString(key, null);
        if (encoded == null) {
            return null;
        }
        // Anything unreadable, bad Base64 or a class that no longer matches, yields null instead
        // of an error.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null value removes the key.
     */
    public final void write(String key, Object value) {
        if (value == null) {
            // commit() writes synchronously, so the change is on disk when write returns.
            prefs.edit().remove(key).commit();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // value must be Serializable, or the cast throws to the caller. A failure inside
            // serialization is caught instead.
            out.writeObject((Serializable) value);
        } catch (java.io.IOException e) {
            // On a write failure the old stored value stays.
            return;
        }
        // NO_WRAP keeps the string on one line and matches the flag read uses to decode it.
        prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
    }
}
