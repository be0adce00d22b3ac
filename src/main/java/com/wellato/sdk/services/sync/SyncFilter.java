package com.wellato.sdk.services.sync;

import com.wellato.sdk.common.KonyException;

/**
 * 
 * SyncFilter is the filter used for reapplying a filter.
 * 
 * Used within SyncOptions, for more information go to {@link SyncOptions}.
 * 
 */

public class SyncFilter {
	/**
	 * The pointer for the JNI instance.
	 */
	private long syncFilterPtr;
	
	/**
	 * Constructor receiving a single value.
	 * 
	 * @param syncObject The targeted business object name.
	 * @param parameterName The name of the parameter on the object to target it's value.
	 * @param value Value the reapplied value should be compared with.
	 * @throws KonyException Thrown when initializing the filter fails.
	 */
	public SyncFilter(String syncObject, String parameterName, String value) throws KonyException 
	{
		// The single-value form passes an empty string as the second bound, which tells it apart
		// from a range.
		syncFilterPtr = createFilterJNI(syncObject, parameterName, value, "");
	}

	/**
	 * Constructor receiving a range of values.
	 * 
	 * @param syncObject The targeted business object name.
	 * @param parameterName The name of the parameter on the object to target it's value.
	 * @param lowerLimit Lower limit of the range the reapplied value should be compared with.
	 * @param upperLimit Upper limit of the range the reapplied value should be compared with.
	 * @throws KonyException Thrown when initializing the filter fails.
	 */
	public SyncFilter(String syncObject, String parameterName, String lowerLimit, String upperLimit) throws KonyException
	{
		// A range filter passes both bounds as strings; the native side interprets them.
		syncFilterPtr = createFilterJNI(syncObject, parameterName, lowerLimit, upperLimit);
	}

	/**
	 * Returns the native handle owned by this object and released in finalize.
	 */
	private native long createFilterJNI(String syncObject,String parameterName,String value1,String value2) throws KonyException;
	
	/**
	 * Returns the pointer to the filter.
	 *
	 * @return long .
	 */
	public long getFilterPtr() { return syncFilterPtr; }

    /**
     * Frees the native filter; any SyncOptions that was given this pointer must not outlive this
     * object.
     */
    @Override
    protected void finalize() throws Throwable {
        clearJNI(syncFilterPtr);
        super.finalize();
    }

    private native void clearJNI(long pPtr);
}
