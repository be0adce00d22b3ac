package com.cyvevex;

/**
 * The outcome of LicenseChecker.extractLicenseData: a LicenseErrorCodes value and, on success,
 * the application name the licence was issued for.
 */
public class LicenseData
{
    private final int returnCode;
    private final String applicationName;
    /**
     * Set only by the Throwable constructor, and nothing shown reads it.
     */
    private final Throwable exception;

    public LicenseData(int returnCode)
    {
        // The application name stays null for results that have none.
        this(returnCode, null);
    }

    public LicenseData(int returnCode, String applicationName)
    {
        this.returnCode = returnCode;
        this.applicationName = applicationName;
        this.exception = null;
    }

    /**
     * Failure form: carries the cause and no application name.
     */
    public LicenseData(Throwable exception, int returnCode)
    {
        this.returnCode = returnCode;
        this.applicationName = null;
        this.exception = exception;
    }

    public int getReturnCode()
    {
        return returnCode;
    }

    public String getApplicationName()
    {
        return applicationName;
    }
}
