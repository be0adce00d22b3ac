/*
 * Wraps a native primary key held as a pointer and reads and writes its attributes through JNI.
 * Only keys made by the no-argument constructor are owned, and finalize frees just those; keys
 * adopted from an existing pointer are not freed here.
 */
package com.wellato.sdk.services.sync;

import com.wellato.sdk.services.sync.model.PrimaryKey;

import java.util.Map;

class PrimaryKeyImpl implements PrimaryKey {
	
	private long ptr;
	private boolean fromUser;
	
	public PrimaryKeyImpl(long pPtr ) {
		ptr = pPtr;
		fromUser = false;
	}
	
	public PrimaryKeyImpl() {
        ptr = getPrimaryKeyPtr(); 
        fromUser = true;
	}
		
	@Override
	public Map<String, String> getKeyMap() {
		return (Map) getKeyMapJNI(ptr);
	}

	@Override
    public String getAttribute(String name) {
		return getAttributeJNI(ptr, name);
	}
	
	@Override
	public void setAttribute(String name, Object value) {
		// Values are stored as strings, so null becomes the text "null" and 42 becomes "42".
		if (value == null) setAttributeJNI(ptr, name, "null");
		else setAttributeJNI(ptr, name, value.toString());
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (fromUser)
			clearJNI(ptr);
		super.finalize();
	}

	public long getPtr() {
		return ptr;
	}

    private native void clearJNI(long pPtr);
    private native Object getKeyMapJNI(long pPtr);
    private native long getPrimaryKeyPtr();
    private native String getAttributeJNI(long pPtr, String name);
	private native void setAttributeJNI(long pPtr, String name, String value);
	
}
