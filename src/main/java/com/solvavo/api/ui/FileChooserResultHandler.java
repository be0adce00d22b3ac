/*
 * Delivers a file-chooser activity result to the web view's pending callback. From API level 21 it
 * passes an array through fileCallback: every clip-data item for multi-selection, else the data
 * string, else the stored fileUri, else null. Older levels pass a single Uri through
 * pendingCallback. A resultCode other than -1 (RESULT_OK) delivers null and clears the callback
 * and fileUri.
 */
package com.solvavo.api.ui;

import android.content.Intent;
import android.net.Uri;

import com.solvavo.android.KonyMain;

final class FileChooserResultHandler
  implements ActivityResultHandler {
  private KonyWeb webView;

  FileChooserResultHandler(KonyWeb web) {
    this.webView = web;
  }

  @Override
  public final void onResult(Intent data, int resultCode) {
    Uri[] uris;

    if (KonyMain.mSDKVersion >= 21) {
      if (resultCode == -1) {
        if (data != null) {
          if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            uris = new Uri[count];
            for (int i = 0; i < count; i++) {
              uris[i] = data.getClipData().getItemAt(i).getUri();
            }
            this.webView.fileCallback.onReceiveValue(uris);
          } else if (data.getDataString() != null) {
            uris = new Uri[]{Uri.parse(data.getDataString())};
            this.webView.fileCallback.onReceiveValue(uris);
          } else if (this.webView.fileUri != null) {
            uris = new Uri[]{this.webView.fileUri};
            this.webView.fileCallback.onReceiveValue(uris);
            this.webView.fileUri = null;
          } else {
            this.webView.fileCallback.onReceiveValue(null);
          }
        } else if (this.webView.fileUri != null) {
          uris = new Uri[]{this.webView.fileUri};
          this.webView.fileCallback.onReceiveValue(uris);
          this.webView.fileUri = null;
        } else {
          this.webView.fileCallback.onReceiveValue(null);
        }
      } else {
        this.webView.fileCallback.onReceiveValue(null);
        this.webView.fileCallback = null;
        this.webView.fileUri = null;
      }
    } else if (resultCode == -1) {
      if ((data != null) && (data.getData() != null)) {
        Uri uri = data.getData();
        this.webView.pendingCallback.onReceiveValue(uri);
      } else if (this.webView.fileUri != null) {
        this.webView.pendingCallback.onReceiveValue(this.webView.fileUri);
        this.webView.fileUri = null;
      } else {
        this.webView.pendingCallback.onReceiveValue(null);
      }
    } else {
      this.webView.pendingCallback.onReceiveValue(null);
      this.webView.pendingCallback = null;
      this.webView.fileUri = null;
    }
  }
}
