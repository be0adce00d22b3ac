/*
 * Runs on the ApmDispatcher thread and turns each message type into a call on the
 * ApmMetricsService held in the first parameter slot, or on the event's target for type 13. Type
 * 14 rebuilds the last saved crash report as a Crash event. It gathers the report's fields and the
 * plugin versions from the app's assets into JSON. It then queues a SEND_EVENT followed by a
 * CLEAR_CRASH_REPORT on this same queue, so the stored report is deleted only after the event has
 * been handed to sendEvent.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

final class ApmMessageHandler extends Handler {

	ApmMessageHandler(ApmDispatcher apmDispatcher) {
	}

	@Override
	public final void handleMessage(Message msg) {
		// Codes match those passed to ApmDispatcher.dispatchMessage. Types 5 and 10 never arrive
		// here, because dispatchMessage returns before queuing them, and unknown codes are
		// ignored.
		switch(msg.what) {
		case 0: //SET_SESSIONID
			Object[] params = (Object[])msg.obj;
			ApmMetricsService obj = (ApmMetricsService)params[0];
			obj.setSessionId(params);
			break;
		case 1: //SET_USERID
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.setUserId(params);
			break;
		case 2: //SET_EVENTCONFIG
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.setEventConfig(params);
			break;
		case 3: //SEND_EVENT
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.sendEvent(params);
			break;
		case 4: //SET_FLOWTAG
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.setFlowTag(params);
			break;
		case 6: //CLEAR_FLOWTAG
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.clearFlowTag();
			break;
		case 7: //REPORT_ERROR
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.reportError(params);
			break;
		case 8: //REPORT_HANDLED_EXCEPTION
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.reportHandledException(params);
			break;
		case 9: //SET_CRASH_REPORTING
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.setCrashReporting(params);
			break;
		case 11: //FLUSH_EVENTS
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.flushEvents();
			break;
		case 12: //SEND_CUSTOM_METRICS
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.sendCustomMetrics(params);
			break;
		case 13: //POST_EVENT
			KonyAPMEvent event = (KonyAPMEvent)msg.obj;
			if (event.target != null) {
				((ApmMetricsService)event.target).dispatchEvent(event);
			}
			break;
		case 14: //CHECK_CRASH_REPORT
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			CrashReport crashReport = KonyAPMCrashReporter.loadLastReport();
			if (crashReport != null) {
				// Slots follow the layout sendEvent reads: service, type, subtype, form id, widget
				// id, flow tag, metadata.
				Object[] param = new Object[7];
				param[0] = obj;
				param[1] = "Crash"; //type
				param[2] = crashReport.exceptionClass; //category
				param[3] = crashReport.formId; //id
				param[4] = LuaNil.nil;
				param[5] = LuaNil.nil;
				try {
					JSONObject metaData = new JSONObject();
					// A value of -1, -1.0 or null marks a field the report does not have, so that
					// key is left out of the JSON.
					if (crashReport.errorType != -1) {
						metaData.put("errcode", crashReport.errorType);
					}
					if (crashReport.exceptionMessage != null) {
						metaData.put("errmsg", crashReport.exceptionMessage);
					}
					if (crashReport.errorLine != -1) {
						metaData.put("errline", crashReport.errorLine);
					}
					if (crashReport.stackTrace != null) {
						metaData.put("errstacktrace", crashReport.stackTrace);
					}
					if (crashReport.allThreadTraces != null) {
						metaData.put("errcrashreport", crashReport.allThreadTraces);
					}
					if (crashReport.sessionId != null)
					{
						metaData.put("sessionid", crashReport.sessionId);						
					}
					if (crashReport.cpuUsage != -1.0) {
						metaData.put("cpu", crashReport.cpuUsage);
					}
					if (crashReport.usedMemoryMb != -1.0) {
						metaData.put("ramused", crashReport.usedMemoryMb);
					}
					if (crashReport.availableStorage != -1.0) {
						metaData.put("diskmemfree", crashReport.availableStorage);
					}
					if (crashReport.totalStorage != -1.0) {
						metaData.put("diskmemtot", crashReport.totalStorage);
					}
					if (crashReport.batteryLevel != -1.0) {
						metaData.put("chargelevel", crashReport.batteryLevel);
					}
					if (crashReport.networkType != null) {
						metaData.put("networktype", crashReport.networkType);
					}

					InputStream propStream = null;
					try {
						propStream = KonyMain.getAppContext().getAssets().open("pluginversions.properties");
						Properties props = new Properties();
						props.load(propStream);
					
						String appVer = null;
						// TargetBuild picks which key holds the platform version; without it,
						// Android wins over Tablet_Android when both exist. With no match appVer
						// stays null, and put then leaves pluginverplat out.
						String targetPlatform = props.getProperty("TargetBuild");
						if (targetPlatform != null ) {
							if (targetPlatform.equalsIgnoreCase("Mobile")) {
								appVer = props.getProperty("Android");
							} else if (targetPlatform.equalsIgnoreCase("Tablet")) {
								appVer = props.getProperty("Tablet_Android");
							}
						} else {
							boolean isMobile = props.containsKey("Android");
							if (isMobile) {
								appVer = props.getProperty("Android");
							} else {
								boolean isTablet = props.containsKey("Tablet_Android");
								if (isTablet) {
									appVer = props.getProperty("Tablet_Android");
								}
							}
						}
						metaData.put("pluginverplat", appVer);

						JSONObject pluginsObj = new JSONObject();
						// Every other key is treated as a plugin name and packed, with its
						// version, into a nested JSON object stored as a string.
						Iterator iter = props.keySet().iterator();
						while (iter.hasNext()) {
							Object itObj = iter.next();
							if (!itObj.equals("Android") && !itObj.equals("Tablet_Android") && !itObj.equals("TargetBuild"))
							{
								String key = itObj.toString();
								pluginsObj.put(key, props.getProperty(key));
							}
						}
						propStream.close();
						metaData.put("pluginveride", pluginsObj.toString());

					} catch (IOException e) {
						
					}
					
					param[6] = metaData.toString();
				} catch (Exception e) {
					param[6] = LuaNil.nil;
				}

				ApmDispatcher.dispatchMessage(3 /*SEND_EVENT*/, param);					
				ApmDispatcher.dispatchMessage(15 /*CLEAR_CRASH_REPORT*/, param);
			}
			break;
		case 15: //CLEAR_CRASH_REPORT
			KonyAPMCrashReporter.deleteLastReport();
			break;
		case 16: //SET_BATCH_SIZE
			params = (Object[])msg.obj;
			obj = (ApmMetricsService)params[0];
			obj.setBatchSize(params);
			break;
		default:
			break;
		}
	}
}
