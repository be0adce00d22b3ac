/*
 * Rebuilds the JavaScript runtime after CleanupTask. It stops any debug agent, disposes the old
 * context and drops queued UI messages with codes 1 and 7. It then creates a new context, attaches
 * it to the VM and marks the app as not launched.
 */
package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class PostCleanupTask implements Runnable
{
	/**
	 * The task argument is not kept.
	 */
	PostCleanupTask(final CleanupTask task)
	{
		
	}
	
	@Override
	public final void run()
	{
		if (JsRuntimeState.debugAgent != null)
		{
			JsRuntimeState.debugAgent.stop();
			
			//Disable debugging
			JsRuntimeState.debugAgent = null;
		}
		
        KonyJSVM.disposeContext(JsRuntimeState.getContext());

        KonyMain.getUiHandler().removeMessages(1);
        KonyMain.getUiHandler().removeMessages(7);
        
        System.gc();
        
        JsRuntimeState.createContext();
        
        // A new debug agent is made only when debugging is enabled and the app type is 3;
        // otherwise the VM is given a null agent.
        if (JsRuntimeState.isDebugEnabled())       
        {
        	if (KonyMain.getAppType() == 3)
            {
        		JsRuntimeState.debugAgent = new JSDebugAgent(JsRuntimeState.getContext());
            } 
        }
        
        ((KonyJavaScriptVM)KonyMain.getVm()).attachContext(JsRuntimeState.getContext(), JsRuntimeState.debugAgent);
        
        JsRuntimeState.setLaunched(false);
        
        //Reset the VM state flags for app type 0
        if(KonyMain.getAppType() == 0)
        {
            JsRuntimeState.vmReady = false;
            JsRuntimeState.debugReady = false;
            JsRuntimeState.scriptReady = false;
        }
	}
}
