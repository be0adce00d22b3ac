// Stand-in for the device-binding SDK's exception (the vendor library is not part of this project).
package com.cyvevex.digipass.sdk.utils.devicebinding;

public class DeviceBindingSDKException extends Exception {

    /** No context was given, so the device's identifiers cannot be read. */
    public static final int CONTEXT_NULL = -4402;

    private final int errorCode;

    public DeviceBindingSDKException(int errorCode) {
        super("Device binding error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
