/*
 * Exposes one method, show, under kony.ui.Toast; it acts on the toast widget passed as the first
 * argument.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.ToastWidget;
import com.solvavo.libintf.JSLibrary;

public final class ToastLibrary extends JSLibrary {
    private static String[] methodNames = {"show"};

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        Object[] ret = null;
        switch (methodId) {
            case 0: {
                // With three or more arguments, args[1] and args[2] go to setTextAndShow; with
                // fewer, only show() is called.
                if (args.length >= 3) {
                    ((ToastWidget) args[0]).setTextAndShow(args[1], args[2]);
                } else {
                    ((ToastWidget) args[0]).show();
                }
                break;
            }
            default:
                break;
        }

        // ret is never assigned, so the script always receives null.
        return ret;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.Toast";
    }
}
