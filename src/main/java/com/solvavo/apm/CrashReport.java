/*
 * Serializable crash snapshot holding the exception, the thread traces and device state; the -1
 * and null defaults mark values that were never filled in.
 */
package com.solvavo.apm;

import java.io.Serializable;

public final class CrashReport implements Serializable {
	/*
	 * Serialized into the "crashreport" file by KonyAPMCrashReporter.
	 */

	int errorType = -1;
	String exceptionClass = null;
	String exceptionMessage = null;
	String threadName = null;
	String reason = null;
	int priority = -1;
	int errorLine = -1;
	String stackTrace = null;
	String allThreadTraces = null;
	String formId = null;
	String sessionId = null;

	/**
	 * Megabytes of heap, set by saveReport.
	 */
	double usedMemoryMb = -1;
	/**
	 * Megabytes, scaled the same way as totalStorage.
	 */
	double availableStorage = -1.0;
	double totalStorage = -1.0;
	double cpuUsage = -1.0;
	double batteryLevel = -1.0;
	String networkType = null;

	public CrashReport() {
	}
}
