/*
 * Carries an activity result to Cordova. The constructor stores the request code, result code and
 * Intent, and run later passes them unchanged to onActivityResult of
 * KonyCordovaWeb.cordovaInterface, cast to CordovaInterfaceImpl.
 */
package com.solvavo.android;

import android.content.Intent;

import com.solvavo.api.ui.KonyCordovaWeb;

import org.apache.cordova.CordovaInterfaceImpl;

final class ActivityResultRunnable implements Runnable {
    private int requestCode;
    private int resultCode;
    private Intent data;
    
    ActivityResultRunnable (KonyMain activity, int requestCode,int resultCode, Intent data){
	this.requestCode = requestCode;
	this.resultCode = resultCode;
	this.data = data;
    }
    
    public void run() {
	    ((CordovaInterfaceImpl)KonyCordovaWeb.cordovaInterface).onActivityResult(requestCode, resultCode, data);
    }
}
