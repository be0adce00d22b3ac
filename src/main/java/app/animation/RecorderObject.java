/*
 * Records microphone audio to a path derived from a source file and reports results to script
 * callbacks. startRecording checks permission and audio focus, then configures and starts the
 * MediaRecorder; stopping, an error or any failure resets it and abandons focus. Callbacks go as
 * messages to the app handler with the payload under key0, a file object on success or a text on
 * failure.
 */
package app.animation;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RecorderObject extends KonyJSObject implements MediaRecorder.OnErrorListener {
   private MediaRecorder mediaRecorder = null;
   private AudioFocusHelper audioHelper = null;
   private boolean recording = false;
   /**
    * Set once the recorder is reset and focus abandoned, so resetRecorder does it only once;
    * cleared when a new recording is configured.
    */
   private boolean mReset = false;
   /**
    * Set on the first start whose rename succeeds and reused afterwards; while null each start
    * derives it again.
    */
   private String outputPath = null;
   private File sourceFile = null;
   private Object onSuccessCallback = null;
   private Object onFailureCallback = null;
   boolean focusGranted = false;
   private AudioManager.OnAudioFocusChangeListener focusListener = null;

   /**
    * Only the server-died and unknown error codes are reported; others are ignored, and a reported
    * error also resets the recorder.
    */
   public final void onError(MediaRecorder recorder, int what, int extra) {
      String errorName = null;
      if (what == 100) {
         errorName = "MEDIA_ERROR_SERVER_DIED";
      }

      if (what == 1) {
         errorName = "MEDIA_RECORDER_ERROR_UNKNOWN";
      }

      if (null != errorName) {
         this.recording = false;
         this.postCallback(this.onFailureCallback, errorName);
      }

   }

   /**
    * Stops an active recording first so its file is reported, then resets and releases; stop and
    * release then do nothing.
    */
   public final void release() {
      if (this.mediaRecorder != null) {
         if (this.recording) {
            this.stopRecording();
         }

         this.resetRecorder();
         this.mediaRecorder.release();
         this.focusListener = null;
         this.mediaRecorder = null;
         this.sourceFile = null;
      }

   }

   public final void startRecording() {
      try {
         // throws if the permission has been denied
         PermissionChecker.checkOrThrow(256, "denied");
      } catch (Exception e) {
         this.postCallback(this.onFailureCallback, "PermissionDenied");
         return;
      }

      if (this.mediaRecorder != null && !this.recording) {
         if (this.focusListener == null) {
            this.focusListener = new RecorderFocusListener(this);
         }

         this.focusGranted = AudioFocusHelper.requestAudioFocus(this.focusListener, 3, 1);
         this.focusGranted = this.focusGranted;
         if (this.focusGranted) {
            try {
               if (this.outputPath == null) {
                  File source = this.sourceFile;
                  String path = null;
                  if (source != null) {
                     // the recording goes to the same file, renamed to an .m4a extension
                     String fileName = this.sourceFile.getName();
                     String extension = "";
                     // 46 is '.'. clip.wav becomes clip.m4a; a name with no dot, only a leading
                     // dot, or a trailing dot gets .m4a appended, so clip. becomes clip..m4a.
                     int dotIndex = fileName.lastIndexOf(46);
                     if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                        extension = fileName.substring(dotIndex + 1);
                     }

                     if (extension.equals("")) {
                        path = this.sourceFile + ".m4a";
                     } else {
                        path = this.sourceFile.toString().replaceFirst(Pattern.quote("." + extension) + "$", Matcher.quoteReplacement("." + "m4a"));
                     }

                     // If the rename fails outputPath stays null and the next start tries again.
                     if (!this.sourceFile.renameTo(new File(path))) {
                        path = null;
                     }
                  }

                  this.outputPath = path;
               }

               // Reset makes the recorder configurable again; the setters must run in this order
               // before prepare and start. Source 1 is the microphone, format 2 MPEG-4, encoder 3
               // AAC.
               this.mediaRecorder.reset();
               this.mReset = false;
               this.mediaRecorder.setAudioSource(1);
               this.mediaRecorder.setOutputFormat(2);
               this.mediaRecorder.setOutputFile(this.outputPath);
               this.mediaRecorder.setAudioEncoder(3);
               this.mediaRecorder.prepare();
               this.mediaRecorder.start();
               this.recording = true;
            } catch (FileNotFoundException e) {
               this.postCallback(this.onFailureCallback, e.getMessage());
            } catch (IOException e) {
               this.postCallback(this.onFailureCallback, e.getMessage());
            } catch (IllegalStateException e) {
               this.postCallback(this.onFailureCallback, "Recorder started in Illegal State");
            }
         } else {
            this.postCallback(this.onFailureCallback, "Record Focus not Granted");
         }
      }
   }

   public final void stopRecording() {
      if (this.mediaRecorder != null && this.recording) {
         try {
            // stop throws a RuntimeException when no valid audio was received; that is reported as
            // a failure instead of a file.
            this.mediaRecorder.stop();
         } catch (RuntimeException e) {
            this.recording = false;
            this.postCallback(this.onFailureCallback, e.getMessage());
            return;
         }
         // Wraps the output path in a script file object and posts it to onSuccess unless that is
         // nil; recording is then cleared and the recorder reset.
         FileObject recordedFile = (FileObject)KonyJSVM.createJSObject("kony.io.File", new Object[]{new File(this.outputPath)});
         Object callback = this.onSuccessCallback;
         if (callback != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle bundle = new Bundle(0);
            bundle.putSerializable("key0", recordedFile);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(message);
         }

         this.recording = false;
         this.resetRecorder();
      }

   }

   private void resetRecorder() {
      if (this.mediaRecorder != null && !this.mReset) {
         if (this.focusListener != null) {
            AudioFocusHelper.abandonAudioFocus(this.focusListener);
            this.focusGranted = false;
         }

         this.mediaRecorder.reset();
         this.mReset = true;
      }

   }

   /**
    * Resets before notifying, even when the callback is nil, so every failure leaves the recorder
    * idle and focus released.
    */
   private void postCallback(Object callback, String message) {
      this.resetRecorder();
      if (callback != LuaNil.nil) {
         Message msg = Message.obtain();
         msg.what = 1;
         msg.obj = callback;
         Bundle bundle = new Bundle(0);
         bundle.putSerializable("key0", message);
         msg.setData(bundle);
         KonyMain.getActContext();
         KonyMain.getHandler().sendMessage(msg);
      }

   }

   /**
    * args[0] must be a FileObject; callbacks come from the optional options table at args[1].
    * Creating AudioFocusHelper here sets the static AudioManager that requestAudioFocus relies on.
    */
   public RecorderObject(Object[] args, long handle) {
      this.audioHelper = null;
      this.setJSObject(handle);
      this.mediaRecorder = new MediaRecorder();
      this.mediaRecorder.setOnErrorListener(this);
      if (args.length > 1 && args[1] != null && args[1] instanceof LuaTable) {
         LuaTable options = (LuaTable)args[1];
         this.onSuccessCallback = options.getTable("onSuccess");
         this.onFailureCallback = options.getTable("onFailure");
      }

      this.sourceFile = ((FileObject)args[0]).getFile();
      this.audioHelper = new AudioFocusHelper(KonyMain.getAppContext());
   }
}
