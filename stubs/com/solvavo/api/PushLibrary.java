// Stand-in for the engine's push library (kony.push): there is no push service on the host, so
// register and deregister reach no server; setCallbacks keeps the script's callbacks in GcmState.
package com.solvavo.api;

import com.solvavo.gcm.GcmState;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

public final class PushLibrary implements Library {
    private static String[] methodNames = {"register", "deregister", "setcallbacks"};

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        if (methodId == 2 && args != null && args.length > 0 && args[0] instanceof LuaTable) {
            GcmState.pushCallbacks = (LuaTable) args[0];
        }
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.push";
    }
}
