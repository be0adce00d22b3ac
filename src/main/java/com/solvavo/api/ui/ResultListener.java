package com.solvavo.api.ui;

/**
 * Told the result code of a request that another part ran for it (such as a permission request).
 */
public interface ResultListener {
    /**
     * What the code means is set by the request that was run.
     */
    void onResult(int code);
}
