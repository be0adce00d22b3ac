/*
 * Delivers a media pick outcome: a canceled flag, the file Uri, its name and its type.
 */
package com.solvavo.api.ui;

import android.net.Uri;

public interface MediaResultCallback {
    void onMediaResult(boolean canceled, Uri fileUri, String fileName, int fileType);
}
