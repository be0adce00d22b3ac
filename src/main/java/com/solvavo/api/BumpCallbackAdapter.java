/*
 * Adapts bump events to script callbacks. Status reports go to the error function. Received bytes
 * are decoded, parsed into a table and passed to the data function, which gets a fixed message
 * when no data arrives.
 */
package com.solvavo.api;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import com.valtano.bumpapi.BumpListener;

final class BumpCallbackAdapter implements BumpListener {
    private CallbackDispatcher dispatcher;
    private Function onErrorFunction;
    private Function onDataFunction;

    BumpCallbackAdapter(CallbackDispatcher disp, Function onError,
                        Function onData) {
        this.dispatcher = disp;
        this.onErrorFunction = onError;
        this.onDataFunction = onData;
    }

    @Override
    public final void onBumpStatus(int statusCode, String status) {
        CallbackDispatcher.invokeWithStatus(onErrorFunction, statusCode, status);
    }

    @Override
    public final void onDataReceived(byte[] data) {
        LuaTable dataTable;
        if (data!=null)
        {
            // No charset is given, so the bytes are decoded with the platform default charset.
            String  inputStr = new String(data);
            dataTable = com.solvavo.android.TableParser.parse(inputStr);
            CallbackDispatcher.invokeWithTable(onDataFunction, dataTable);
        }
        else
        {
            // Null data still reaches the data function, but as a message string instead of a
            // table.
            CallbackDispatcher.invokeWithMessage(onDataFunction, "Read failed");
        }
    }

}
