package com.wellato.sdk.services.sync;

import com.wellato.sdk.common.KonyException;

/**
 * 
 * SyncOptions are the options used for performing a sync.
 * 
 * <p>These options are set on the Sync client instance and sent to the sync engine to
 * control the sync that is about to be performed.
 * 
 */

public class SyncOptions {
	
	/**
	 * 
	 * The error policy to be used when uploading changes to the server.
	 * 
	 */
	public enum UploadErrorPolicy {
		/**
		 * Codes 0 and 1 are sent to the native layer, so they must stay stable.
		 */
		CONTINUE_ON_ERROR(0),
		ABORT_ON_ERROR(1);
		
		UploadErrorPolicy(int value) { policyType = value; }
		private final int policyType;
		public int getValue() { return policyType; }
	}
	
	
	/**
	 * The pointer for the JNI instance.
	 */
	private long optionsPtr;
	
	/**
	 * C'tor.
	 * Creates a SyncOptions instance.
	 * 
	 * @throws KonyException Thrown when the initialization of the SyncOptions fails.
	 */
	public SyncOptions() throws KonyException 
	{
		// Native options object released in finalize.
		optionsPtr = createOptions();
	}
	private native long createOptions() throws KonyException;
	
	
	/**
	 * Sets the download flag for a given scope. 
	 * 
	 * @param scopeName The scope name.
	 * @param isDownload The download flag value.
	 * @throws KonyException Thrown when setting the flag fails.
	 */
	public void setScopeDownload(String scopeName,boolean isDownload) throws KonyException 
	{
		setScopeDownloadJNI(optionsPtr, scopeName, isDownload);
	}
	private native void setScopeDownloadJNI(long pPtr, String scopeName, boolean isDownload) throws KonyException;
	
	
	/**
	 * Sets the upload flag for a given scope. 
	 * 
	 * @param scopeName The scope name.
	 * @param isUpload The upload flag value.
	 * @throws KonyException Thrown when setting the flag fails.
	 */
	public void setScopeUpload(String scopeName,boolean isUpload) throws KonyException
	{ 
		setScopeUploadJNI(optionsPtr, scopeName, isUpload);
	}
	private native void setScopeUploadJNI (long pPtr,String scopeName,boolean isUpload) throws KonyException;
	
	
	/**
	 * 
	 * Sets the error policy to be used when uploading changes to the server.
	 * 
	 * The error policy can be CONTINUE_ON_ERROR or ABORT_ON_ERROR.
	 * 
	 * @param scopeName The scope name.
	 * @param errorPolicy The UploadErrorPolicy enums type.
	 * @throws KonyException Thrown when an invalid scope or policy is given.
	 */
	public void setUploadErrorPolicy (String scopeName, UploadErrorPolicy errorPolicy) throws KonyException 
	{
		// The enum's int code, not its ordinal, crosses into native code.
		setUploadErrorPolicyJNI(optionsPtr, scopeName, errorPolicy.getValue());
	}
	private native void setUploadErrorPolicyJNI (long pPtr,String scopeName, int errorPolicy) throws KonyException;
	
	/**
	 * Returns the pointer for the JNI instance.
	 * 
	 * @return Returns the pointer for the instance.
	 */
	public long getOptionsPtr() {
		return optionsPtr;
	}
		
	/**
	 * Adds a SyncFilter to the given scope. 
	 * 
	 * @param scopeName The scope name.
	 * @param syncFilter The SyncFilter instance to apply for the scope.
	 * @throws KonyException Thrown when adding the filter fails.
	 */
	public void addFilter(String scopeName,SyncFilter syncFilter) throws KonyException
	{
		// Only the filter's pointer is passed, so the SyncFilter must stay reachable while these
		// options use it.
		addFilterJNI(optionsPtr, scopeName, syncFilter.getFilterPtr());
	}
	private native void addFilterJNI (long pPtr,String scopeName,long filterPtr) throws KonyException;
	
	
	/**
	 * Removes the {@link SyncFilter} from the current instance.
	 * 
	 * @throws KonyException Thrown when clearing the filter fails.
	 */
	public void clearFilter() throws KonyException
	{
		clearFilterJNI(optionsPtr);
	}
	private native void clearFilterJNI (long pPtr) throws KonyException;
	
	
	/**
	 * Adds a context variable to the context of the operation.
	 *
	 * @param contextName The context variable name.
	 * @param contextValue The context variable value.
	 * @throws KonyException Thrown when setting the context variable fails.
	 */
	public void setContextVariable(String contextName,String contextValue) throws KonyException
	{
		setContextVariableJNI(optionsPtr, contextName, contextValue);
	}
	private native void setContextVariableJNI (long pPtr,String contextName,String contextValue) throws KonyException;
	
	
	/**
	 * Removes synchronized objects after upload. 
	 * <p>Set to <code>true</code> to enable removal after upload.
	 * 
	 * @param value A flag indicating whether to remove or not.
	 * @throws KonyException Thrown when setting the option fails.
	 */
	public void setRemoveAfterUpload(boolean value) throws KonyException
	{
		setRemoveAfterUploadJNI(optionsPtr, value);
	}
	private native void setRemoveAfterUploadJNI(long pPtr, boolean value);
	
	
	/**
	 * Removes any synchronized objects belonging to the given scope after upload 
	 * (see {@link SyncOptions#setRemoveAfterUpload(boolean) SyncOptions.setRemoveAfterUpload}).
	 * 
	 * @param scopeName The name of the targeted scope.
	 * @param value A flag indicating whether to remove or not.
	 * @throws KonyException Thrown when setting the option fails.
	 */
	public void setRemoveAfterUploadForScope(String scopeName, boolean value) throws KonyException 
	{
		setRemoveAfterUploadForScopeJNI(optionsPtr, scopeName, value);
	}
	private native void setRemoveAfterUploadForScopeJNI(long pPtr,String scopeName, boolean value);
	
	
	/**
	 * Removes any synchronized objects belonging to the given object after upload 
	 * (see {@link SyncOptions#setRemoveAfterUpload(boolean) SyncOptions.setRemoveAfterUpload}).
	 * 
	 * @param objecName The name of the targeted object.
	 * @param value A flag indicating whether to remove or not.
	 * @throws KonyException Thrown when setting the option fails.
	 */
	public void setRemoveAfterUploadForObject(String objecName, boolean value) throws KonyException 
	{
		setRemoveAfterUploadForObjectJNI(optionsPtr, objecName, value);
	}
	private native void setRemoveAfterUploadForObjectJNI (long pPtr,String objectName, boolean value);
	
	/**
	 * This property defines how Sync deals with a metadata schema upgrade.
	 * 
	 * <p> Possible values : ABORT, UPLOAD_AND_ABORT, UPGRADE and UPLOAD_AND_UPGRADE
	 * 
	 * @param policy Type of schema upgrade policy
	 * @throws KonyException Thrown when setting the policy fails.
	 */
	public void setSchemaUpgradePolicy(SchemaUpgradePolicy policy) throws KonyException
	{
		setSchemaUpgradePolicyJNI(optionsPtr, policy.getValue());
	}
	private native void setSchemaUpgradePolicyJNI (long pPtr,int policy) throws KonyException;

	/**
	 * Frees the native options; SyncImpl keeps a reference so this does not run while the engine
	 * still uses them.
	 */
	@Override
	protected void finalize() throws Throwable {
	    clearJNI(optionsPtr);
	    super.finalize();
	}

    private native void clearJNI(long pPtr);
	
	/**
	 * 
	 * SchemaUpgradePolicy is the list of actions Sync will take in 
	 * case a metadata schema upgrade occurs.
	 *  
	 */
	
	public enum SchemaUpgradePolicy{
		/**
		 * Codes 0 to 3 are the values passed to the native layer by setSchemaUpgradePolicy.
		 */
		ABORT(0),
		UPLOAD_AND_ABORT(1),
		UPGRADE(2),
		UPLOAD_AND_UPGRADE(3);
		
		private final int schemaUpgradePolicyType;

		SchemaUpgradePolicy(int schemaUpgradePolicyType){
			this.schemaUpgradePolicyType = schemaUpgradePolicyType;
		}

		public int getValue(){
			return this.schemaUpgradePolicyType;
		}

	}

}
