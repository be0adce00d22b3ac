/*
 * Clears the static state that forms, fonts, audio, widgets, styles, caches, the session, GCM and
 * the JS service queue keep, then posts PostCleanupTask to the UI handler, which rebuilds the
 * JavaScript context.
 */
package com.solvavo.android;

import com.solvavo.api.SessionCache;
import com.solvavo.api.ui.AudioCache;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.api.ui.ImageLoaderView;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.ResourceCache;
import com.solvavo.api.ui.TempFileCache;
import com.solvavo.api.ui.WidgetContext;
import com.solvavo.gcm.GcmState;

import app.animation.FontCache;
import app.animation.NativeStateReset;

final class CleanupTask implements Runnable
{
	@Override
	public final void run()
	{
		Form.clearForms();
        Form.releaseForms();
        FontCache.reset();
        AudioCache.clear();
        WidgetContext.clear();
        ImageLoaderView.resetStaticState();
        ImageLoaderView.releaseStaticResources();
        WidgetStyle.clearCaches();
        
        ResourceCache.getInstance().cleanup();
        TempFileCache.getInstance().cleanup();
        
        KonyMain.releaseMemory();
        SessionCache.clear();
        
        NativeStateReset.reset();
        
        GcmState.reset();
        JsRuntimeState.pendingServices.clear();
        // This is posted rather than run inline, so the JS context is rebuilt in a later UI
        // handler turn, after every reset above has run.
        KonyMain.getUiHandler().post(new PostCleanupTask(this));
	}
}
