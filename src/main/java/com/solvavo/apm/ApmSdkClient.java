/*
 * Holds the SDK client for a script object and creates the ApmMetricsService bound to it. initSdk
 * must succeed first, which sets state to 1; any failure sets state to 3. Each time
 * getMetricsService builds a new service, it also starts the dispatcher thread if needed and
 * activates KonyAPM.
 */
package com.solvavo.apm;

import com.wellato.sdk.client.KonyClient;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import app.animation.LuaValues;

import org.json.JSONObject;

public final class ApmSdkClient extends KonyJSObject {
	
	private int state = 0;//0-non init 1-inited 3-init failed
	KonyClient konyClient = null;
	private ApmMetricsService metricsService = null;

	public final void initSdk(Object[] params) {
		String serviceDoc = null;
		String serviceDocVersion = null;
		JSONObject metaData = null;
		try {
			Object obj = null;
			// Slots 1 and 2 are the service document and its version. Slot 3 must be a script
			// table, else the cast fails and state becomes 3.
			obj = LuaValues.coerceType(params[1], 2);
			if (obj != null) {
				serviceDoc = (String) obj;
			}
			
			obj = LuaValues.coerceType(params[2], 2);
			if (obj != null) {
				serviceDocVersion = (String) obj;
			}
			
			//Init SDK
	        konyClient = new KonyClient();
			metaData = com.solvavo.android.LuaTableConverter.mapToJson(((LuaTable)params[3]).map);

			konyClient.initWithServiceDoc(KonyMain.getAppContext(), serviceDoc, serviceDocVersion, metaData);
			state = 1;
		}catch (Exception e) {
				state = 3;
		}
	}

	public final KonyJSObject getMetricsService() {
		if (state != 1) {
			return null;
		}

		// The cached service is reused only while its script object still exists. A zero handle
		// means it was released, so a new one is created with this client as params[0].
		if (metricsService != null && metricsService.getJSObject() != 0) {
			return metricsService;
		}		
		
		metricsService = (ApmMetricsService)KonyJSVM.createJSObject("kony.internal.sdk.MetricsService", new Object[] { this });
		if (metricsService != null) {
			metricsService.setState(state);
			ApmDispatcher.initialize();
			KonyAPM.setActive(true);
		}

		return metricsService;
	}

	public final void setClientParams(Hashtable params) {
		if (state == 1 && konyClient != null) {
			konyClient.setClientParams(params);
		}
	}


	@Override
    public final void setJSObject(long jsObject) {
        super.setJSObject(jsObject);        
        // When this object is released, the service's persistent handle is disposed and set to 0.
        if (jsObject == 0 && metricsService != null) {
			if (metricsService.jsPersistent != 0) {
				KonyJSVM.disposePersistent(metricsService.jsPersistent);
			}
			metricsService.jsPersistent = 0;
		}
    }

}
