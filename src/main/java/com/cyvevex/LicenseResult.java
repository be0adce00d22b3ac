package com.cyvevex;

/**
 * The outcome of LicenseChecker: a LicenseErrorCodes value and, for EXCEPTION_ERROR, the cause.
 */
public class LicenseResult
{
    private final int returnCode;
    private final Throwable exception;

    public LicenseResult(int returnCode)
    {
        // Plain return codes carry no cause, so exception stays null.
        this(null, returnCode);
    }

    public LicenseResult(Throwable exception, int returnCode)
    {
        this.exception = exception;
        this.returnCode = returnCode;
    }

    public int getReturnCode()
    {
        return returnCode;
    }
}
