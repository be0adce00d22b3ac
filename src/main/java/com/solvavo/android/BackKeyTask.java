/*
 * Routes a back press. A playing media player gets it first and nothing else sees it; next the
 * main drawer may consume it; only then does the form flow run, which exits the app when
 * getParentFormId returns null and otherwise shows that form.
 */
package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.Form;
import com.solvavo.vm.LuaNil;

/**
 * Handles a back key press on the main thread.
 *
 */
final class BackKeyTask implements Runnable
{
	private BackKeyFunction owner;
	
	BackKeyTask(final BackKeyFunction owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		if (owner.activity.mediaPlayer != null && owner.activity.mediaPlayer.isPlaying())
		{
			//Send BACK to media player if it's playing
			owner.activity.handleKeyEvent(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
			return;
		}
		//Do NOT handle the back key press here if the drawer handled it
		if (KonyMain.appMode != 1 && owner.activity.mainDrawer != null && owner.activity.mainDrawer.drawerState == 9 ? 
				(owner.activity.mainDrawer == null || !owner.activity.mainDrawer.handleBackKey(true)) : (owner.activity.mainDrawer == null || !owner.activity.mainDrawer.handleBackKey(false)))
		{
			if (owner.activity.exiting == false )
			{
				String currentFormName = owner.activity.getParentFormId();
				if (currentFormName == null)
				{
					owner.activity.app_exit();
				}
				else
				{
					Form currentForm = Form.findForm(currentFormName);
	                Object obj = currentForm.getTable(Form.FORM_TABLE_KEY);
	              	// Only a form whose table is not nil gets pendingFormId and the
	              	// back-key-pending flag; the layout refresh and showForm happen either way.
	              	if (obj != LuaNil.nil)
	                {
	                	owner.activity.pendingFormId = currentFormName;
	                	owner.activity.setBackKeyPending(true);
	                }
	            	
	            	owner.activity.refreshLayout();
	            	owner.activity.transitionPending = true;
	                Form.showForm(currentFormName);  
				}
			}
        }
	} 
}
