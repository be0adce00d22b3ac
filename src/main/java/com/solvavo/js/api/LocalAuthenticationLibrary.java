/*
 * Dispatches local authentication calls to the fingerprint helper obtained for the stored context,
 * and answers with a fixed code instead on Android versions below API level 23.
 */
package com.solvavo.js.api;

import android.content.Context;

import app.animation.FingerprintAuth;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

public final class LocalAuthenticationLibrary implements Library {
    private static String[] methodNames = {"getStatusForAuthenticationMode", "authenticate", "cancelAuthentication"};
    /**
     * Passed to FingerprintAuth.getInstance on every call.
     */
    private Context context;

    public LocalAuthenticationLibrary(Context context) {
        this.context = context;
    }

    @Override
    public final Object[] execute(int i, Object[] objArr) {
        Object[] objArr2 = null;
        // Local authentication is only available from API level 23 on
        if (KonyMain.mSDKVersion < 23) {
            // Every index, including unknown ones, gets this single-element code array before the
            // switch is reached.
            return new Object[]{Integer.valueOf(5008)};
        }
        switch (i) {
            case 0:
                objArr2 = FingerprintAuth.getInstance(context).getAuthStatus(objArr);
                break;
            case 1:
                FingerprintAuth.getInstance(context).authenticate(objArr);
                break;
            case 2:
                FingerprintAuth.getInstance(context).cancelAuthentication();
                break;
            default:
                break;
        }
        // Only getStatusForAuthenticationMode returns a value; authenticate, cancelAuthentication
        // and unknown indices return null.
        return objArr2;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.localAuthentication";
    }
}
