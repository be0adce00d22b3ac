package com.solvavo.api.ui;

import android.content.Intent;

/**
 * Receives the result of an activity that a view started for a result.
 */
public interface ActivityResultHandler {
    /**
     * The result code comes after the data, the reverse of onActivityResult's order.
     */
    void onResult(Intent data, int resultCode);
}
