/*
 * Receives incoming bump data and status codes with their descriptions.
 */
package com.valtano.bumpapi;

public interface BumpListener
{
    void onDataReceived(byte[] response);
    void onBumpStatus(int returnCode, String returnDescription);
}
