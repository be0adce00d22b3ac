package com.cyvevex;

/**
 * What LicenseChecker reads from a process status file.
 */
public class ProcessStatus
{
    /**
     * Boxed, so the value stays null until it is assigned.
     */
    public Integer pid;
    public Integer parentPid;
    public boolean isRoot;
    public boolean isApp;
}
