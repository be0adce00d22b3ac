/*
 * Routes APM requests onto one background thread that has its own Looper. dispatchMessage and
 * postEvent wrap work in a Message and send it to the shared handler. Until run() has created that
 * handler, messages collect in pendingMessages under the class lock, and run() replays them before
 * it starts looping. Flow and user context reads and writes are applied to the ApmMetricsService
 * at once, on the caller's thread.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class ApmDispatcher extends Thread {
	
	private static ArrayList pendingMessages = null;
	private static Handler handler = null;
	private static ApmDispatcher instance = null;
	
	public static Object dispatchMessage(int msgType, Object[] params) {
		if (!KonyAPM.isActive()) {
			return null;
		}
		
		// Context reads return straight away and send no message, and every request is dropped
		// with a null result while the APM is inactive.
		if (msgType == 5 /*GET_FLOW_CONTEXT*/) {
			return ((ApmMetricsService)params[0]).flowContext;  
		} else if (msgType == 10 /*GET_USER_CONTEXT*/) {
			return ((ApmMetricsService)params[0]).userContext;
		} else if (msgType == 9 /*SET_USER_CONTEXT*/) {
			if (params.length > 1) {
				((ApmMetricsService)params[0]).userContext = params[1];
			}
		} else if (msgType == 4 /*SET_FLOW_CONTEXT*/) {
			if (params.length > 1) {
				((ApmMetricsService)params[0]).flowContext = params[1];
			}
		} else if (msgType == 6) {
			if (params.length == 1) {
				((ApmMetricsService)params[0]).flowContext = null;
			}
		}

		Message evt = Message.obtain();
		evt.obj = params;
		evt.what = msgType;
		if (handler != null) {
			handler.sendMessage(evt);
		} else {
			synchronized (ApmDispatcher.class) {
				if (pendingMessages == null) {
					pendingMessages = new ArrayList();
				}
				pendingMessages.add(evt);
			}
		}
		return null;
	}
	
	public static void postEvent(KonyAPMEvent event) {
		if (!KonyAPM.isActive()) {
			return;
		}
		Message evt = Message.obtain();
		evt.obj = event;
		evt.what = 13;
		if (handler != null) {
			handler.sendMessage(evt);
		} else {
			synchronized (ApmDispatcher.class) {
				if (pendingMessages == null) {
					pendingMessages = new ArrayList();
				}
				pendingMessages.add(evt);
			}
		}
		return;
	}
	
	public static void initialize() {
		if (instance == null) {
			instance = new ApmDispatcher();
			instance.start();
		}
	}

	@Override
	public void run() {
		// Prepare must come first, because the handler built on the next line binds to this
		// thread's Looper.
		Looper.prepare();
		handler = new ApmMessageHandler(this);

		synchronized (ApmDispatcher.class) {
			if (pendingMessages != null) {
				for(Object obj: pendingMessages) {
					Message msg = (Message) obj;
					// Queued messages are replayed directly here. Any message sent after handler
					// was assigned waits in the queue until loop() starts, so the older messages
					// run first.
					handler.handleMessage(msg);
				}
				pendingMessages = null;
			}
		}
		Looper.loop();
	}

}
