/*
 * Keeps one process-wide fingerprint helper that reports whether fingerprint authentication can be
 * used, and starts or cancels it through FingerprintManager. getInstance builds the instance from
 * the first Context it is given, and later calls reuse it. authenticate stores the caller's
 * callback target in callbackTarget, where FingerprintCallback reads it to route each result.
 * authenticate also keeps the CancellationSignal that cancelAuthentication later cancels.
 */
package app.animation;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

import com.solvavo.vm.LuaError;

public final class FingerprintAuth
{
    /**
     * Package-visible so FingerprintCallback can read it; it stays null until authenticate passes
     * its argument checks.
     */
    Object callbackTarget; 
    private FingerprintManager fingerprintManager;
    private static FingerprintAuth instance = null;
    private CancellationSignal cancelSignal;
    private KeyguardManager keyguardManager;
    private FingerprintCallback authCallback;
    private Context mContext ;

    private FingerprintAuth(Context context)
    {    	
    	this.mContext = context;
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        authCallback = new FingerprintCallback(this);
    }

    /**
     * Not synchronized, and once the instance exists the context passed on later calls is ignored.
     */
    public static FingerprintAuth getInstance(Context r_context)
    {
        if (instance == null) {
            instance = new FingerprintAuth(r_context);
        }
        return instance;
    }

    public final Object[] getAuthStatus(Object[] paramsArray)
    {
        if (paramsArray == null || paramsArray.length != 1) {
            throw new LuaError("Invalid arguments for getStatusForAuthenticationMode()", 0);
        } else {
            // The mode arrives from script as a Double, and only mode 0 is accepted.
            int status = ((Double)paramsArray[0]).intValue();
            if(status != 0 || instance == null){
                 throw new LuaError("Invalid param for getStatusForAuthenticationMode()", 0);
            }
            Object[] statusResult = new Object[1];

            int authStatus;
            // A missing USE_FINGERPRINT permission raises an error instead of returning a status
            // code.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                String msg = Manifest.permission.USE_FINGERPRINT +" is not set for this application" ;  
                throw new LuaError(msg, 0);      
            }
            // The status is chosen in this order: 5006 when there is no manager or no hardware,
            // 5005 when the keyguard is absent or not secure, 5007 when it is secure but nothing
            // is enrolled, otherwise 5000.
            if (instance.fingerprintManager == null || !instance.fingerprintManager.isHardwareDetected()) {
                authStatus = 5006;
            } else if (instance.keyguardManager != null && instance.keyguardManager.isKeyguardSecure()) {
                if (instance.fingerprintManager != null && instance.fingerprintManager.hasEnrolledFingerprints()) {
                    authStatus = 5000;
                } else {
                    authStatus = 5007;
                }
            } else {
                authStatus = 5005;
            }

            statusResult[0] = Integer.valueOf(authStatus);
            return statusResult;
        }
    }

public final void authenticate(Object[] args)
    {
        if (args == null || args.length != 3) {
            throw new LuaError("Invalid arguments for authenticate()", 0);
        }
	if (args[0] == null || args[1] == null || args[2] == null) {
	    throw new LuaError("Invalid arguments for authenticate()", 0);
        }
	if (instance == null) {
	    throw new LuaError("Invalid arguments for authenticate()", 0);
        }	
        // args[0] is the mode and args[1] the callback target; args[2] is only checked for null.
        int status = ((Double)args[0]).intValue();
        
        if(status != 0 || args[1] == null){
                 throw new LuaError("Invalid param for authenticate()", 0);
        }
        callbackTarget = args[1];
        // Without the permission, authentication is silently skipped
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
            && instance.fingerprintManager != null) {
            cancelSignal = new CancellationSignal();
            // Called with no crypto object, no flags and no handler, so every outcome is reported
            // to authCallback.
            instance.fingerprintManager.authenticate(null, cancelSignal, 0,
                authCallback, null);
        }
    }

    public final void cancelAuthentication()
    {
        if (instance != null) {
            // Does nothing before the first authenticate call, or when the signal is already
            // cancelled.
            if (cancelSignal != null && !cancelSignal.isCanceled()) {
                cancelSignal.cancel();
            }
        }
    }

}
