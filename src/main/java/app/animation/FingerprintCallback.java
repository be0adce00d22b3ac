/*
 * Turns FingerprintManager authentication events into messages for the app's main handler. Each
 * forwarded event posts a Message whose what is 1 and whose obj is the owner's callbackTarget. The
 * Message carries a Bundle with a result code under key0 and a text under key1. Nothing is sent
 * while callbackTarget is null.
 */
package app.animation;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;

public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback
{
    private FingerprintAuth owner;

    public FingerprintCallback(FingerprintAuth a_fingerPrintAuth)
    {        
        super();
        owner = a_fingerPrintAuth;
    }

    /**
     * Each event builds a fresh Message with Message.obtain and its own Bundle, so no message data
     * is shared between events.
     */
    public final void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        Message msgObj;
        Bundle msg;

        // Only error ids 5 and 7 are forwarded, as codes 5002 and 5004; any other error id is
        // dropped.
        if (5 == errMsgId) { //The error callback will be invoked on user cancel

            if(owner.callbackTarget != null){   
                msgObj = Message.obtain();
                msgObj.what = 1;
                msgObj.obj = owner.callbackTarget;
                msg = new Bundle(2);
                msg.putSerializable("key0", Integer.valueOf(5002));
                msg.putSerializable("key1", errString.toString());
                msgObj.setData(msg);
                KonyMain.getHandler().sendMessage(msgObj);
            }
        } else if (7 == errMsgId) {

            if(owner.callbackTarget != null){   
                msgObj = Message.obtain();
                msgObj.what = 1;
                msgObj.obj = owner.callbackTarget;
                msg = new Bundle(2);
                msg.putSerializable("key0", Integer.valueOf(5004));
                msg.putSerializable("key1", errString.toString());
                msgObj.setData(msg);
                KonyMain.getHandler().sendMessage(msgObj);
            }
        } 
    }

    public final void onAuthenticationFailed()
    {
        // A rejected finger reports code 5001 with an empty text, the same code that help events
        // use.
        super.onAuthenticationFailed();
        Message msgObj;
        Bundle msg;

        if(owner.callbackTarget != null){   
            msgObj = Message.obtain();
            msgObj.what = 1;
            msgObj.obj = owner.callbackTarget;
            msg = new Bundle(2);
            msg.putSerializable("key0", Integer.valueOf(5001));
            msg.putSerializable("key1", "");
            msgObj.setData(msg);
            KonyMain.getHandler().sendMessage(msgObj);
        }
    }

    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        Message msgObj;
        Bundle msg;

        // Help ids 1 to 5 all map to code 5001 and carry the platform's help text; other ids send
        // nothing.
        if (5 == helpMsgId || 4 == helpMsgId || 3 == helpMsgId || 1 == helpMsgId
            || 2 == helpMsgId) {

            if(owner.callbackTarget != null){   
                msgObj = Message.obtain();
                msgObj.what = 1;
                msgObj.obj = owner.callbackTarget;
                msg = new Bundle(2);
                msg.putSerializable("key0", Integer.valueOf(5001));
                msg.putSerializable("key1", helpString.toString());
                msgObj.setData(msg);
                KonyMain.getHandler().sendMessage(msgObj);
            }
        }
    }

    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        Message msgObj;
        Bundle msg;

        if(owner.callbackTarget != null){   
            msgObj = Message.obtain();
            msgObj.what = 1;
            msgObj.obj = owner.callbackTarget;
            msg = new Bundle(2);
            msg.putSerializable("key0", Integer.valueOf(5000));
            // Success carries code 5000 with the fixed text No Error.
            msg.putSerializable("key1", "No Error");
            msgObj.setData(msg);
            KonyMain.getHandler().sendMessage(msgObj);
        }
    }
}
