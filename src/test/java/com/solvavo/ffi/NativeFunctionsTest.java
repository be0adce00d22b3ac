/*
 * Calls the app's native functions by namespace and name through AppHost.call, once AppHost.start
 * has run. Each answer is an array whose second element is a status as a double: 0.0 on success
 * and 100.0 for bad parameters. The tests cover online activation, OTP generation with the
 * returned vectors, the device fingerprint, the root check and the permission request flow.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyvevex.digipass.sdk.TokenTestData;
import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The app's native functions, each called from the started app through the engine stand-in. */
@RunWith(ApacheHttpRunner.class)
public class NativeFunctionsTest {

    /**
     * Activates with the test XFAD and passwords, asserts status 0.0 and answers the result table.
     */
    private static LuaTable activate(Object fingerprint) {
        Object[] result = AppHost.call("BogotaApi", "activateOnline", TokenTestData.xfad(),
                TokenTestData.ACTIVATION_PASSWORD, TokenTestData.PASSWORD, fingerprint);
        assertEquals(0.0, result[1]);
        return (LuaTable) result[0];
    }

    @Test
    public void activateOnlineAnswersVectorsAndDerivationCode() {
        AppHost.start();
        String fingerprint = (String) AppHost.call("DeviceBinding", "binding")[0];
        LuaTable activation = activate(fingerprint);
        // The static vector equals the first 182 characters of the XFAD, compared after
        // upper-casing the answer.
        assertEquals(TokenTestData.xfad().substring(0, 182), ((String) activation.getTable("staticVector")).toUpperCase());
        // The dynamic vector is lower-case hex of 160 to 600 characters.
        assertTrue(((String) activation.getTable("dynamicVector")).matches("[0-9a-f]{160,600}"));
        String derivationCode = (String) activation.getTable("derivationCode");
        assertTrue(derivationCode.matches("[0-9A-F]{16}"));
        // With a fingerprint the derivation code is 16 upper-case hex digits and not all zeros.
        // With LuaNil below it is all zeros.
        assertNotEquals("0000000000000000", derivationCode);
        assertEquals(fingerprint, activation.getTable("platformFingerprint"));
        // without a fingerprint nothing is derived
        assertEquals("0000000000000000", activate(LuaNil.nil).getTable("derivationCode"));
        // Called without the password and fingerprint, it answers the message first and then
        // status 100.0, with no table.
        assertEquals(Arrays.asList(100.0, "Invalid Params"),
                Arrays.asList(AppHost.call("BogotaApi", "activateOnline", TokenTestData.xfad(), "actpass", "135790")));
    }

    @Test
    public void getOtpAnswersCodeAndNewDynamicVectorAndRefusesWrongPassword() {
        AppHost.start();
        LuaTable activation = activate("FP-1");
        String sv = (String) activation.getTable("staticVector");
        String dv = (String) activation.getTable("dynamicVector");
        // getOTP takes the static vector, the dynamic vector, the password and the fingerprint, in
        // that order.
        Object[] result = AppHost.call("BogotaApi", "getOTP", sv, dv, TokenTestData.PASSWORD, "FP-1");
        assertEquals(0.0, result[1]);
        LuaTable otp = (LuaTable) result[0];
        assertTrue(((String) otp.getTable("otp")).matches("[0-9]{6}"));
        assertEquals("", otp.getTable("hostCode"));
        // The answer carries a new dynamic vector, so a caller must keep it in place of the one it
        // passed.
        assertNotEquals(dv, otp.getTable("dynamicVector"));
        // A wrong password answers a table holding an error text, with otp nil.
        LuaTable wrong = (LuaTable) AppHost.call("BogotaApi", "getOTP", sv, dv, "246813", "FP-1")[0];
        assertEquals("The password cannot be validated", wrong.getTable("error"));
        assertEquals(LuaNil.nil, wrong.getTable("otp"));
    }

    @Test
    public void bindingAnswersTheFingerprintOfThisDevice() {
        AppHost.start();
        Object[] result = AppHost.call("DeviceBinding", "binding");
        assertEquals(0.0, result[1]);
        // The fingerprint is 64 upper-case hex digits and the same on a second call.
        assertTrue(((String) result[0]).matches("[0-9A-F]{64}"));
        assertEquals(result[0], AppHost.call("DeviceBinding", "binding")[0]);
    }

    @Test
    public void rootDetecAnswersTheLicenceChecksOwnResult() {
        // The function still reports status 0.0 and carries the check's error text as its first
        // element.
        AppHost.start();
        // the shipped signature resource is a placeholder, not a licence: the check refuses it as too short
        assertEquals(Arrays.asList("Error code: -4603", 0.0), Arrays.asList(AppHost.call("rootDetection", "rootDetec")));
    }

    @Test
    public void checkPermissionsAsksForMissingPermissionsOnTheActivity() {
        BogotaMobileBank app = AppHost.start();
        // checkPermissions answers nil with status 0.0 at once. The asking happens through a
        // dialog.
        Object[] result = AppHost.call("requestPermission", "checkPermissions");
        assertEquals(Arrays.asList(LuaNil.nil, 0.0), Arrays.asList(result));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only after the positive button is pressed and AppHost settles is the request made:
        // request code 100, with the three permissions in this order.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // once granted, nothing is asked
        shadowOf(app.getApplication()).grantPermissions(request.requestedPermissions);
        // The reset makes a null latest dialog prove that the second call showed none.
        ShadowAlertDialog.reset();
        AppHost.call("requestPermission", "checkPermissions");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
