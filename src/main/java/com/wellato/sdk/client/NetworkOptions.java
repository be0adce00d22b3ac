/*
 * Holds retry and timeout settings plus an optional retry listener in mutable fields, with
 * defaults of 5 retries, 5000 and 60000.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.client.listener.RetryListener;

public class NetworkOptions {

    private int retryCount = 5;
    private int retryWaitTime = 5000;
    private int timeout = 60000;
    private RetryListener retryListener = null;

    public int getRetryCount() {
        return retryCount;
    }
   public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryWaitTime() {
        return retryWaitTime;
    }

    /**
     * The argument is multiplied by 1000, so setRetryWaitTime(3) stores 3000, on the same scale as
     * the 5000 default that the getter returns.
     */
    public void setRetryWaitTime(int retryWaitTime) {
        this.retryWaitTime = retryWaitTime*1000;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Same scaling as the wait time: setTimeout(30) stores 30000, matching the 60000 default.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout*1000;
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public RetryListener getRetryListener(){
        return retryListener;
    }
}
