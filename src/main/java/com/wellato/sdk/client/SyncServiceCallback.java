/*
 * Hands a service call's outcome to native code: call passes its five arguments unchanged to the
 * native ndkinvokeServiceHandler.
 */
package com.wellato.sdk.client;

public class SyncServiceCallback {
	public void call(String result,long objPtr, boolean exceptionOccurred, String errorCode, String errorDetails) {
		ndkinvokeServiceHandler(result,objPtr, exceptionOccurred, errorCode, errorDetails);
	}
	native void ndkinvokeServiceHandler(String result,long objPtr, boolean exceptionOccurred, String errorCode, String errorDetails);
}
