/*
 * Records crashes to a private file named crashreport so they can be read back later. install
 * makes an instance the default uncaught exception handler and registers native signal handling.
 * uncaughtException and reportNativeCrash each build a CrashReport from the crashing thread's
 * trace plus every other thread's trace, add the current form id, and pass it to saveReport.
 * saveReport adds memory, battery, network, storage and CPU readings and serializes the report,
 * replacing any earlier one. loadLastReport and deleteLastReport read and remove that file, and
 * unregister restores the previous handler.
 */
package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.solvavo.android.KonyMain;
import com.solvavo.api.RequestManager;
import com.solvavo.vmintf.KonyJSVM;

import app.animation.LuaValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class KonyAPMCrashReporter implements
		java.lang.Thread.UncaughtExceptionHandler {
	/**
	 * The handler found at install time; uncaughtException forwards to it after saving, so its
	 * crash handling still runs.
	 */
	private static Thread.UncaughtExceptionHandler previousHandler = null;
	private static boolean installed = false;
	/**
	 * Only uncaughtException copies this into a report, converting it to a string.
	 */
	private static Object sessionIdObj = null;

	/**
	 * Default constructor
	 */
	public KonyAPMCrashReporter() {
	}

	/**
	 * Writes one header line with the thread's name, id and state, then one line per frame; a null
	 * trace is fetched from the thread itself.
	 */
	private static String formatThread(Thread thread, StackTraceElement[] trace) {
		StringBuffer sb = new StringBuffer();

		sb.append("Thread : " + thread.getName() + "(ID = " + thread.getId()
				+ ", state = "
				+ thread.getState().name() + ")\n");

		if (trace == null) {
			trace = thread.getStackTrace();
		}

		for (int i = 0, n = trace.length; i < n; i++) {
			sb.append(trace[i].toString() + "\n");
		}

		return sb.toString();
	}

	private static void saveReport(CrashReport report) {
		// add crash env data
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		// Heap in use is JVM total minus free memory, divided by 1024*1024 to give megabytes.
		report.usedMemoryMb = Long.valueOf(totalMem - freeMem).doubleValue()
				/ (1024 * 1024);

		double batteryPercent = -1.0;
		Context applicationContext = KonyMain.getAppContext();

		if (applicationContext != null) {
			// A null receiver returns the last sticky battery intent without registering anything.
			Intent batteryStatus = applicationContext.registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryStatus.getIntExtra(
					BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryStatus.getIntExtra(
					BatteryManager.EXTRA_SCALE, 100);
			// Example: level 45 on a scale of 200 gives 22.5 percent; without a context the value
			// stays -1.
			batteryPercent = level * 100. / scale;
		}

		report.batteryLevel = batteryPercent;
		// Type 1 is checked first, then type 0, so when both report connected the result is wifi.
		report.networkType = RequestManager.isNetworkConnected(1) ? "wifi"
				: RequestManager.isNetworkConnected(0) ? "mobilenetwork" : "none";

		File sdRoot = Environment.getDataDirectory();
		StatFs stat = new StatFs(sdRoot.getAbsolutePath());
		// API 18 added the long getters; older devices use the int ones, widened to long.
		Long blockCount = Build.VERSION.SDK_INT >= 18 ? stat.getBlockCountLong()
				: (long) stat.getBlockCount();
		Long blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong()
				: (long) stat.getBlockSize();
		// Dividing each factor by 1024 gives megabytes: for example, 1,048,576 blocks of 4096
		// bytes give 1024 * 4 = 4096 MB.
		report.totalStorage = (blockCount.doubleValue() / 1024)
				* (blockSize.longValue() / 1024.0);

		sdRoot = Environment.getDataDirectory();
		stat = new StatFs(sdRoot.getAbsolutePath());
		blockCount = Build.VERSION.SDK_INT >= 18 ? stat
				.getAvailableBlocksLong() : (long) stat
				.getAvailableBlocks();
		blockSize = Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong()
				: (long) stat.getBlockSize();
		// Free space uses available blocks instead of all blocks, with the same megabyte scaling.
		report.availableStorage = (blockCount.doubleValue() / 1024)
				* (blockSize.longValue() / 1024.0);

		report.cpuUsage = getCpuUsage();

		// Serializing this report into the file "crashreport"
		try {
			// MODE_PRIVATE replaces the file's contents, so only the newest report is kept; any
			// write failure leaves the report unsaved.
			FileOutputStream fileStream = KonyMain.getAppContext()
					.openFileOutput("crashreport", Context.MODE_PRIVATE);
			ObjectOutputStream outputStream;
			outputStream = new ObjectOutputStream(fileStream);
			outputStream.writeObject(report);
			outputStream.flush();
			outputStream.close();
			fileStream.close();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Sets sessionId that can be used by APM to include in crash report
	 * 
	 * @param sessionObj
	 *            String object that has session Id that could be shared to
	 *            crash report
	 */
	public static void setSessionId(Object sessionObj) {
		// Stored as an Object; uncaughtException converts it with toString when a crash happens.
		sessionIdObj = sessionObj;
	}

	/**
	 * Install the crash handler. If this method is called twice, the second
	 * call is ignored.
	 */
	public static void install() {
		if (!installed) {
			// The previous handler is captured before the replacement so that uncaughtException
			// can chain to it.
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
			KonyJSVM.registerSignalHandler();
			installed = true;
		}
	}

	/**
	 * Samples total CPU time from the first line of /proc/stat and this process's fields 14 and 15
	 * of /proc/<pid>/stat, 200 ms apart; usage is the process delta as a percentage of the system
	 * delta, and it stays -1 on any read or parse failure.
	 */
	private static double getProcessCpuUsage(int pid) {
		double cpuUsage = -1.0;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			reader.close();
			String[] toks = load.split("[ ]+");
			// Sums fields 1 to 7 of the cpu line; the second sample adds the same fields in a
			// different order.
			long totalTime1 = Long.parseLong(toks[1])
					+ Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

			String processStatusPath = "/proc/" + pid + "/stat";
			reader = new RandomAccessFile(processStatusPath, "r");
			load = reader.readLine();
			reader.close();

			toks = load.split("[ ]+");
			long processTotalTime1 = Long.parseLong(toks[13])
					+ Long.parseLong(toks[14]);

			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

			reader = new RandomAccessFile("/proc/stat", "r");
			load = reader.readLine();
			reader.close();
			toks = load.split("[ ]+");
			long totalTime2 = Long.parseLong(toks[1])
					+ Long.parseLong(toks[3]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[2]);

			reader = new RandomAccessFile(processStatusPath, "r");
			load = reader.readLine();
			reader.close();
			toks = load.split("[ ]+");
			long processTotalTime2 = Long.parseLong(toks[13])
					+ Long.parseLong(toks[14]);

			// Example: process time rising by 5 while total time rises by 200 gives 2.5 percent.
			cpuUsage = (processTotalTime2 - processTotalTime1) * 100l
					/ (double) (totalTime2 - totalTime1);
		} catch (Exception e) {
			// Closes whichever reader was open when a step threw; on success, each reader was
			// already closed right after its read.
			LuaValues.closeQuietly(reader);
			e.printStackTrace();
		}

		return cpuUsage;
	}

	/**
	 * Takes the first line of top's output that contains the pid and parses its third
	 * whitespace-separated column; a null line throws, so empty output also falls back to /proc.
	 */
	private static double getCpuUsage() {
		int pid = android.os.Process.myPid();

		double usageWithTop;

		// try to get CPU usage from 'top -d 0.2 -n 1 | grep "<pid>"',
		// fall back to reading /proc when that fails
		try {
			String cmd = "top -d 0.2 -n 1 | grep \"" + pid + "\" ";
			String[] options = new String[] { "sh", "-c", cmd };
			Process process = Runtime.getRuntime().exec(options);

			InputStream stdin = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			String[] toks = line.trim().split("[ ]+");
			// Example: a third column of 12% parses as 12.0.
			String s = toks[2].replace("%", "");
			usageWithTop = Double.parseDouble(s);
		} catch (Exception e) {
			usageWithTop = getProcessCpuUsage(pid);
		}

		return usageWithTop;
	}

	/**
	 * Returns the deserialized report, or null when the file is missing, unreadable or holds
	 * another type.
	 */
	public static CrashReport loadLastReport() {
		try {
			FileInputStream inputStream = KonyMain.getAppContext()
					.openFileInput("crashreport");
			ObjectInputStream inputStream2 = new ObjectInputStream(inputStream);
			CrashReport report = (CrashReport) inputStream2.readObject();
			return report;
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (Exception e) {
			// do nothing
		}

		return null;
	}

	/**
	 * Removes the saved report if present; any failure is swallowed.
	 */
	public static void deleteLastReport() {
		try {
			File crashReportFile = new File(KonyMain.getAppContext()
					.getFilesDir(), "crashreport");
			if (crashReportFile.exists()) {
				crashReportFile.delete();
			}
		} catch (Exception e) {
			// just ignore
		}
	}

	/**
	 * Does nothing unless install has run. Because no Java exception exists here, the report is
	 * built from the calling thread's stack, and unlike uncaughtException it sets no session id.
	 */
	public static void reportNativeCrash(String signalDesc) {
		if (installed) {
			StringBuffer fullTraces = new StringBuffer();
			String msg = "Native Crash. Singal = " + signalDesc;
			fullTraces.append(msg + "\n\n");
			Thread currentThread = Thread.currentThread();
			String currentThreadTrace = formatThread(currentThread,
					currentThread.getStackTrace());
			fullTraces.append(currentThreadTrace + "\n");
			Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
			Iterator<Entry<Thread, StackTraceElement[]>> iterator = map
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Thread, StackTraceElement[]> entry = iterator.next();
				// The current thread's trace was already appended first, so it is skipped here.
				if (currentThread != entry.getKey()) {
					String threadTrace = formatThread(entry.getKey(),
							entry.getValue());
					fullTraces.append(threadTrace);
					fullTraces.append("\n");
				}
			}

			CrashReport report = new CrashReport();
			report.exceptionClass = msg;
			report.exceptionMessage = msg;
			report.allThreadTraces = fullTraces.toString();
			report.stackTrace = currentThreadTrace;

			// The form id is read only while an activity context exists.
			if (KonyMain.getActivityContext() != null) {
				KonyMain.getActivityContext();
				report.formId = KonyMain.getCurrentFormId();
			}

			saveReport(report);
		}
	}

	/**
	 * Restores the handler saved by install when there was one; installed is cleared either way,
	 * so reportNativeCrash stops recording.
	 */
	public static void unregister() {
		if (installed) {
			if (previousHandler != null)
				Thread.setDefaultUncaughtExceptionHandler(previousHandler);

			installed = false;
		}
	}

	/**
	 * The report is written synchronously before chaining, so the file exists before the previous
	 * handler runs.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		StringBuffer fullTraces = new StringBuffer();
		// Package name plus simple name, for example java.lang.IllegalStateException.
		String exceptionClass = e.getClass().getPackage().getName()
				+ "."
				+ e.getClass().getSimpleName();
		// Example: java.lang.IllegalStateException: bad state.
		String msg = exceptionClass + ": " + e.getMessage();
		fullTraces.append(msg + "\n");
		String exceptionThreadTrace = formatThread(t, e.getStackTrace());
		fullTraces.append(exceptionThreadTrace + "\n");
		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
		Iterator<Entry<Thread, StackTraceElement[]>> iterator = map
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Thread, StackTraceElement[]> entry = iterator.next();
			if (t != entry.getKey()) {
				String threadTrace = formatThread(entry.getKey(),
						entry.getValue());
				fullTraces.append(threadTrace);
				fullTraces.append("\n");
			}
		}

		CrashReport report = new CrashReport();
		report.exceptionClass = exceptionClass;
		report.exceptionMessage = msg;
		report.stackTrace = exceptionThreadTrace;
		report.sessionId = sessionIdObj != null ? sessionIdObj.toString()
				: null;
		report.allThreadTraces = fullTraces.toString();

		if (KonyMain.getActivityContext() != null) {
			KonyMain.getActivityContext();
			report.formId = KonyMain.getCurrentFormId();
		}

		saveReport(report);

		// Without a previous handler, handling stops here once the report is written.
		if (previousHandler != null) {
			previousHandler.uncaughtException(t, e);
		}
	}
}
