/*
 * Wraps a native row object, identified by a long pointer, behind typed key-value setters and
 * getters that each pass that pointer and the key to a native method. The pointer comes from one
 * of three constructors: taken as given, read back from a Parcel, or created natively from an
 * object name. Parcelling writes only the pointer, so an object rebuilt through CREATOR refers to
 * the same native row rather than holding its own copy of the values. When the object is
 * collected, finalize hands the current pointer to the native clearJNI.
 */
package com.wellato.sdk.services.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncObject implements Parcelable {

    /**
     * The native handle that every accessor passes along; setObjPtr can replace it at any time.
     */
    private long objPtr;
    /**
     * Starts false and is set only by setString, even when the value passed is null; no other
     * setter changes it.
     */
    private boolean dirty = false;

    public SyncObject(final long syncObjectPtr) {
        objPtr = syncObjectPtr;
    }

    /**
     * Reads exactly one long, matching the single long that writeToParcel writes.
     */
    public SyncObject(final Parcel parcelableSource) {
        objPtr = parcelableSource.readLong();
    }

    public SyncObject(final String syncObjectName) {
        objPtr = createRowObject(syncObjectName);
    }

    private native long createRowObject(String syncObjectName);

    // Setter Functions
    public void setString(final String key, final String value) {
        dirty = true;
        // A null value skips the native call, so nothing is written for that key.
        if (value != null) {
            setString(objPtr, key, value);
        }
    }

    private native void setString(long ptr, String key, String value);

    public void setInt(final String key, final Integer value) {
        // Each boxed setter unboxes its value only after this null check, because unboxing a null
        // would throw a NullPointerException.
        if (value != null) {
            setInt(objPtr, key, value);
        }
    }

    private native void setInt(long ptr, String key, int value);

    public void setByte(final String key, final Byte value) {
        if (value != null) {
            setByte(objPtr, key, value);
        }
    }

    private native void setByte(long ptr, String key, byte value);

    public void setLong(final String key, final Long value) {
        if (value != null) {
            setLong(objPtr, key, value);
        }
    }

    private native void setLong(long ptr, String key, long value);

    public void setShort(final String key, final Short value) {
        if (value != null) {
            setShort(objPtr, key, value);
        }
    }

    private native void setShort(long ptr, String key, short value);

    public void setChar(final String key, final Character value) {
        if (value != null) {
            setChar(objPtr, key, value);
        }
    }

    private native void setChar(long ptr, String key, char value);

    /**
     * Makes the same native call as setChar.
     */
    public void setCharacter(final String key, final Character value) {
        if (value != null) {
            setChar(objPtr, key, value);
        }
    }

    public void setDouble(final String key, final Double value) {
        if (value != null) {
            setDouble(objPtr, key, value);
        }
    }


    private native void setDouble(long ptr, String key, double value);

    public void setFloat(final String key, final Float value) {
        if (value != null) {
            setFloat(objPtr, key, value);
        }
    }

    private native void setFloat(long ptr, String key, float value);

    public void setBoolean(final String key, final Boolean value) {
        if (value != null) {
            setBoolean(objPtr, key, value);
        }
    }

    private native void setBoolean(long ptr, String key, boolean value);

    // Getter functions

    public String getString(final String key) {
        // Each getter returns whatever boxed value the native side produces for the key; neither
        // the key nor the pointer is checked on the Java side.
        return getString(objPtr, key);
    }

    private native String getString(long ptr, String key);

    public Integer getInt(final String key) {
        return getInt(objPtr, key);
    }

    private native Integer getInt(long ptr, String key);

    public Byte getByte(final String key) {
        return getByte(objPtr, key);
    }

    private native Byte getByte(long ptr, String key);

    public Long getLong(final String key) {
        return getLong(objPtr, key);
    }

    private native Long getLong(long ptr, String key);

    public Short getShort(final String key) {
        return getShort(objPtr, key);
    }

    private native Short getShort(long ptr, String key);

    public Character getChar(final String key) {
        return getChar(objPtr, key);
    }

    private native Character getChar(long ptr, String key);

    /**
     * Uses the same native getter as getChar.
     */
    public Character getCharacter(final String key) {
        return getChar(objPtr, key);
    }

    public Double getDouble(final String key) {
        return getDouble(objPtr, key);
    }

    private native Double getDouble(long ptr, String key);

    public Float getFloat(final String key) {
        return getFloat(objPtr, key);
    }

    private native Float getFloat(long ptr, String key);

    public Boolean getBoolean(final String key) {
        return getBoolean(objPtr, key);
    }

    private native Boolean getBoolean(long ptr, String key);


    public boolean isDirty() {
        return dirty;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the handle is written and the dirty flag is not, so an object rebuilt from this
        // parcel starts with dirty set to false.
        dest.writeLong(objPtr);
    }


    /**
     * createFromParcel builds the object through the Parcel constructor, and newArray only
     * allocates an empty array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SyncObject createFromParcel(final Parcel in) {
            return new SyncObject(in);
        }

        @Override
        public SyncObject[] newArray(final int size) {
            return new SyncObject[size];
        }
    };

    public long getObjPtr() {
        return objPtr;
    }

    /**
     * After this call, every later accessor and the release in finalize use the new handle.
     */
    public void setObjPtr(final long ptr) {
        objPtr = ptr;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases whichever pointer objPtr holds at the moment the object is collected.
        clearJNI(objPtr);
        super.finalize();
    }

    private native void clearJNI(long ptr);

}
