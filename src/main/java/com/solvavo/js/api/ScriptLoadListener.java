/*
 * Script callback for importScripts whose constructor ignores its argument and whose error handler
 * does nothing.
 */
package com.solvavo.js.api;

import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.ScriptCallback;

final class ScriptLoadListener implements ScriptCallback {
    ScriptLoadListener(GlobalFunctionsLibrary globalFunctionsLibrary) {
    }

    @Override
    public final void onScriptError(String str, int i, KonyJSException konyJSException) {
    }
}
