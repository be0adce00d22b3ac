/*
 * Read-only view of a native primary key passed in as a pointer: the key map and attributes come
 * from JNI, and with no finalizer it frees nothing.
 */
package com.wellato.sdk.services.sync;

import com.wellato.sdk.services.sync.model.PrimaryKey;

import java.util.Map;

class PrimaryKeyImplSync implements PrimaryKey {

    private long ptr;

    public PrimaryKeyImplSync(long pPtr) {
        ptr = pPtr;
    }


    @Override
    public Map<String, String> getKeyMap() {
        return (Map) getKeyMapJNI(ptr);
    }

    @Override
    public String getAttribute(String name) {
        return getAttributeJNI(ptr, name);
    }

    /**
     * Ignores its arguments, so nothing is written.
     */
    @Override
    public void setAttribute(String name, Object value) {
    }


    private native Object getKeyMapJNI(long pPtr);

    private native String getAttributeJNI(long pPtr, String name);

}
