/*
 * A camera preview that records video: it places the preview beside a control strip holding a
 * record button and an elapsed-time label, and drives a MediaRecorder bound to the open camera.
 * configurePreview reads a CamcorderProfile, picks a preview size, starts the preview and enables
 * the button. A click or startCapture calls startRecording, which prepares the recorder, swaps the
 * button skin, starts recording and a one-second timer. stopRecording, reached by a click,
 * stopCapture or the max-duration event, publishes the file's Uri to resultListener and then
 * resetRecorder releases recorder and camera. Failures go through onRecordingFailed, and the
 * package-visible recording flag is read by the listeners and gates pauseIfIdle and
 * configurePreview.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.animation.BitmapDecoder;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class CameraVideoView
  extends CameraPreview
{
  private LinearLayout container;
  private LinearLayout.LayoutParams containerParams;
  private StyledButton startButton;
  /**
   * Package-visible so TimerUpdateRunnable can update its text from the main thread.
   */
  StyledTextView timerLabel;
  /**
   * Text shown on the start button while recording; applied in startRecording.
   */
  private String idleText;
  private Timer timer;
  private Drawable timerBackground;
  private MediaRecorder recorder;
  private String mimeType;
  private int quality;
  private boolean videoStabilization;
  /**
   * A value of zero or less means no limit; only positive values reach setMaxDuration.
   */
  private int maxDurationMs;
  private File outputFile;
  /**
   * Read in configurePreview from cameraId and quality; prepareRecorder and the resolution field
   * in stopRecording depend on it being set first.
   */
  private CamcorderProfile profile;
  private int backgroundColor;
  /**
   * Both stay null until attachViews reads them from the attached containers, so applyLayoutMode
   * must run after attachViews.
   */
  private LinearLayout.LayoutParams startButtonParams;
  private LinearLayout.LayoutParams timerParams;
  boolean recording;
  /**
   * Last device orientation rounded to 90 degrees by the orientation listener; -1 makes the next
   * callback recompute the hint.
   */
  int mOrientation;
  /**
   * Degrees handed to setOrientationHint, written by RecorderOrientationListener and read once per
   * recording in prepareRecorder.
   */
  int orientationHint;
  int timerFormat;
  private String accessibilityLabel;
  LuaTable accessibilityTable;
  private WidgetStyle startSkin;
  private WidgetStyle recordingSkin;
  private WidgetStyle timerSkin;
  private RecorderOrientationListener orientationListener;
  
  public CameraVideoView(Context context)
  {
    super(context);
    mimeType = "video/mp4";
    quality = BitmapDecoder.DEFAULT_QUALITY;
    maxDurationMs = -1;
    backgroundColor = -256;
    mOrientation = -1;
    orientationHint = 0;
    timerFormat = 1;
    
    previewSurface = null;
    
    container = new LinearLayout(context);
    containerParams = new LinearLayout.LayoutParams(-1, -1);
    
    startButton = new StyledButton(context, 0);
    
    timerLabel = new StyledTextView(context);
    timerLabel.setText("00:00:00");
    timerBackground = new PaintDrawable(backgroundColor);
    timerLabel.setBackgroundDrawable(timerBackground);
    // OrientationEventListener-based hint tracking is only created on API level 9 and above; every
    // use checks for null.
    if (KonyMain.mSDKVersion >= 9) {
      orientationListener = new RecorderOrientationListener(this, context);
    }
  }
  
  /**
   * Builds and prepares a recorder for the current camera and profile, returning false when there
   * is no camera or any step throws. The order follows MediaRecorder's state rules: unlock the
   * camera before setCamera, set sources before setProfile, then output file, preview surface and
   * limits, and call prepare last. On failure the half-built recorder stays in the field for
   * resetRecorder to release.
   */
  private boolean prepareRecorder()
  {
    boolean prepared = false;
    if (camera != null) {
      try
      {
        recorder = new MediaRecorder();
        camera.unlock();
        recorder.setCamera(camera);
        
        // Audio source 5 is CAMCORDER and video source 1 is CAMERA in MediaRecorder's constants.
        recorder.setAudioSource(5);
        recorder.setVideoSource(1);
        recorder.setProfile(profile);
        // File format 1 is THREE_GPP, so the MIME type stored with the clip switches from MP4 to
        // 3GP.
        if (profile.fileFormat == 1) {
          mimeType = "video/3gp";
        }
        outputFile = BitmapDecoder.createOutputFile(profile.fileFormat, outputFormat);
        recorder.setOutputFile(outputFile.toString());
        recorder.setPreviewDisplay(getHolder().getSurface());
        if (maxDurationMs > 0) {
          recorder.setMaxDuration(maxDurationMs);
        }
        recorder.setOrientationHint(orientationHint);
        // Disabling the listener freezes orientationHint, already applied above, for the whole
        // recording.
        if (orientationListener != null) {
          orientationListener.disable();
        }
        recorder.setOnErrorListener(new RecorderErrorListener(this));
        recorder.setOnInfoListener(new RecorderInfoListener(this));
        
        recorder.prepare();
        prepared = true;
      }
      catch (Exception e)
      {
        
      }
    }
    return prepared;
  }
  
  /**
   * Tears down recorder and camera and disables the button until configurePreview re-enables it.
   * The camera is relocked after release so this process owns it again before releaseCamera; the
   * timer is not touched here.
   */
  private void resetRecorder()
  {
    recording = false;
    startButton.setEnabled(false);
    if (recorder != null)
    {
      recorder.reset();
      recorder.release();
      recorder = null;
      if (camera != null) {
        camera.lock();
      }
    }
    releaseCamera();
    if (orientationListener != null) {
      orientationListener.disable();
    }
  }
  
  /**
   * Can be called repeatedly; a null timer is skipped and the field is cleared either way.
   */
  final void cancelTimer()
  {
    if (timer != null) {
      timer.cancel();
    }
    timer = null;
  }
  
  /**
   * Reports failure code 6 to the error listener when one is registered, then tears down.
   */
  final void onRecordingFailed()
  {
    if (errorListener != null) {
      errorListener.onFailure(6);
    }
    resetRecorder();
  }
  
  /**
   * Any failure, in preparation or in start, falls through to onRecordingFailed; the early return
   * is the only success path. recording is set true only after start and the timer both succeed,
   * so a failed start never leaves the flag on.
   */
  final void startRecording()
  {
    if (prepareRecorder()) {
      try
      {
        startButton.setText(idleText);
        startButton.setAccessibilityDescription(accessibilityLabel);
        // Without a recording skin the button falls back to the shared default background.
        if (recordingSkin != null)
        {
          startButton.setEnabledStyle(recordingSkin);
          startButton.setBackgroundDrawable(recordingSkin.createFillDrawable());
        }
        else
        {
          startButton.setBackgroundDrawable(defaultBackground);
        }
        recorder.start();
        
        timer = new Timer();
        ElapsedTimerTask task = new ElapsedTimerTask(this);
        // First tick after one second, then every second; each tick advances the label by one
        // second.
        timer.schedule(task, 1000L, 1000L);
        recording = true;
        
        return;
      }
      catch (Exception e) {}
    }
    onRecordingFailed();
  }
  
  /**
   * Publishes the recorded file when it is non-empty, otherwise reports failure; either way the
   * recorder and camera are released. An exception, for example from stop() when nothing valid was
   * recorded, cancels the timer and reports failure.
   */
  final void stopRecording()
  {
    try
    {
      if (recorder != null) {
        recorder.stop();
      }
      cancelTimer();
      startButton.setEnabled(false);
      if ((outputFile != null) && (outputFile.length() >= 1L))
      {
        Uri uri;
        // outputFormat 1 registers the clip with the media store and returns its content Uri, 2
        // returns a plain file Uri, and any other value reports success with a null Uri.
        switch (outputFormat)
        {
        case 1: 
          ContentValues values = new ContentValues(5);
          values.put("title", "App Recorded Video");
          values.put("description", "Recorded via application");
          values.put("mime_type", mimeType);
          values.put("_data", outputFile.toString());
          // The resolution is built from the profile frame size, for example 1280 and 720 give
          // "1280x720".
          values.put("resolution", Integer.toString(profile.videoFrameWidth) + "x" + Integer.toString(profile.videoFrameHeight));
          uri = KonyMain.getAppContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
          break;
        case 2: 
          uri = Uri.fromFile(outputFile);
          break;
        default: 
          uri = null;
        }
        resultListener.onCaptureComplete(true, uri);
      }
      else
      {
        onRecordingFailed();
      }
      resetRecorder();
      recording = false;
    }
    catch (Exception e)
    {
      cancelTimer();
      onRecordingFailed();
    }
  }
  
  public final void setStartSkin(WidgetStyle skin)
  {
    startSkin = skin;
    // A null skin is stored but leaves the button's current look in place.
    if (skin != null) {
      startButton.setEnabledStyle(skin);
      startButton.setBackgroundDrawable(skin.createFillDrawable());
    }
  }
  
  public final void setRecordingSkin(WidgetStyle skin)
  {
    // Only stored; startRecording applies it when recording begins and resetState clears it.
    recordingSkin = skin;
  }
  
  public final void setTimerSkin(WidgetStyle skin)
  {
    timerSkin = skin;
    if (skin != null)
    {
      timerLabel.setNormalStyle(skin);
      timerLabel.setBackgroundDrawable(skin.createFillDrawable());
    }
  }
  
  @Override
  public final void setHidden(boolean hidden)
  {
    if (this.hidden != hidden)
    {
      this.hidden = hidden;
      // Only the control strip is hidden (GONE) or shown (VISIBLE); the preview holder is not
      // touched.
      container.setVisibility(this.hidden ? 8 : 0);
    }
  }
  
  public final void setAccessibilityInfo(LuaTable table, String text, int format)
  {
    accessibilityTable = table;
    timerFormat = format;
    timerLabel.setAccessibility(text, format);
  }
  
  @Override
  public final void setDeviceOrientation(int orientation)
  {
    super.setDeviceOrientation(orientation);
    // Forces the next orientation callback to recompute the hint even if the rounded angle is
    // unchanged.
    mOrientation = -1;
  }
  
  /**
   * Modes 6 and 2 put preview and control strip side by side, splitting width by weight with the
   * button and label stacked; mode 7 stacks preview over the strip and puts button and label in a
   * row. Sizes of 0 let the weights set from attachViews decide the split; any other mode only
   * makes the root fill its parent.
   */
  @Override
  public final void applyLayoutMode(int mode)
  {
    rootParams.width = -1;
    rootParams.height = -1;
    if ((mode == 6) || (mode == 2))
    {
      // Requested orientations 0 and 1 are landscape and portrait, applied to the activity in
      // surfaceCreated.
      requestedOrientation = 0;
      previewHolderParams.width = 0;
      containerParams.width = 0;
      previewHolderParams.height = -1;
      containerParams.height = -1;
      container.setOrientation(1);
      startButtonParams.width = -1;
      timerParams.width = -1;
      startButtonParams.height = 0;
      timerParams.height = 0;
      rootLayout.setOrientation(0);
    }
    else if (mode == 7)
    {
      requestedOrientation = 1;
      previewHolderParams.height = 0;
      containerParams.height = 0;
      previewHolderParams.width = -1;
      containerParams.width = -1;
      container.setOrientation(0);
      startButtonParams.width = 0;
      timerParams.width = 0;
      startButtonParams.height = -1;
      timerParams.height = -1;
      rootLayout.setOrientation(1);
    }
    rootLayout.invalidate();
  }
  
  @Override
  public final void setStartLabel(String label)
  {
    startButton.setAccessibilityDescription(label);
  }
  
  public final void setButtonText(String text)
  {
    startButton.setText(text);
  }
  
  public final void setIdleText(String text)
  {
    idleText = text;
  }
  
  public final void setAccessibilityLabel(String label)
  {
    accessibilityLabel = label;
  }
  
  public final void setQuality(int profileId)
  {
    quality = profileId;
  }
  
  public final void setMaxDuration(int milliseconds)
  {
    maxDurationMs = milliseconds;
  }
  
  @Override
  public final void attachViews()
  {
    // Runs once per view; the attached flag makes later calls no-ops.
    if (!attached)
    {
      // The preview inset is the wider border of the normal and focus styles, or of whichever
      // exists, else 0; normal 2 and focus 4 give a 4 margin on all sides.
      int inset = 0;
      if ((normalStyle != null) && (focusStyle != null))
      {
        if (normalStyle.getBorderWidth() > focusStyle.getBorderWidth()) {
          inset = normalStyle.getBorderWidth();
        } else {
          inset = focusStyle.getBorderWidth();
        }
      }
      else if (normalStyle != null)
      {
        inset = normalStyle.getBorderWidth();
      }
      else if (focusStyle != null) {
        inset = focusStyle.getBorderWidth();
      }
      previewHolderParams.setMargins(inset, inset, inset, inset);
      previewHolder.addView(this, previewParams);
      if (overlayView != null)
      {
        // A view can have only one parent, so the overlay is detached from any previous one before
        // being added here.
        if (overlayView.getParent() != null) {
          ((ViewGroup)overlayView.getParent()).removeView(overlayView);
        }
        previewHolder.addView(overlayView);
      }
      // The preview gets 85 percent of the shared axis and the control strip 15 percent; button
      // and label split the strip evenly.
      previewHolderParams.weight = 0.85F;
      containerParams.weight = 0.15F;
      
      startButton.setWeight(0.5F);
      startButton.setContentGravity(17);
      startButton.attachToContainer();
      if (startSkin == null) {
        startButton.setBackgroundDrawable(defaultBackground);
      }
      // Captured after attachToContainer so applyLayoutMode can resize these containers later.
      startButtonParams = ((LinearLayout.LayoutParams)startButton.getContainer().getLayoutParams());
      startButton.setOnClickListener(new RecordButtonClickListener(this));
      
      timerLabel.setWeight(0.5F);
      timerLabel.setGravity(17);
      timerLabel.attachToContainer();
      if (timerSkin == null) {
        timerLabel.setBackgroundDrawable(timerBackground);
      }
      timerParams = ((LinearLayout.LayoutParams)timerLabel.getContainer().getLayoutParams());
      container.addView(startButton.getContainer());
      container.addView(timerLabel.getContainer());
      
      rootLayout.setLayoutParams(rootParams);
      rootLayout.addView(previewHolder, previewHolderParams);
      rootLayout.addView(container, containerParams);
      attached = true;
    }
  }
  
  @Override
  public final void onDetached() {}
  
  @Override
  public final void pauseIfIdle()
  {
    // The camera is not paused while a recording is running.
    if (!recording) {
      super.pauseIfIdle();
    }
  }
  
  /**
   * Returns the view to its constructor-like defaults so it can be reused; the timer is cancelled
   * and its label reset, but the recorder itself is not released here.
   */
  @Override
  public final void resetState()
  {
    rootLayout.setVisibility(0);
    displayState = 4;
    setHidden(false);
    displayRotation = -1;
    requestedOrientation = -1;
    zoomEnabled = false;
    previewCallback = null;
    frameCallback = null;
    errorListener = null;
    
    startButton.setEnabledStyle((WidgetStyle)null);
    if (defaultBackground != null) {
      startButton.setBackgroundDrawable(defaultBackground);
    }
    recordingSkin = null;
    cancelTimer();
    timerLabel.setText("00:00:00");
    recordingSkin = null;
    timerLabel.setBackgroundDrawable(timerBackground);
    
    focusMode = 1;
    quality = BitmapDecoder.DEFAULT_QUALITY;
    videoStabilization = false;
    maxDurationMs = -1;
    mimeType = "video/mp4";
    mOrientation = -1;
    orientationHint = 0;
    profile = null;
    recording = false;
    
    startButton.setAccessibilityDescription((String)null);
    accessibilityLabel = null;
    timerLabel.setAccessibility(null, 1);
    accessibilityTable = null;
    timerFormat = 1;
  }
  
  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    // Clearing the drawable's callback drops its reference back to the view it was attached to.
    if (timerBackground != null)
    {
      timerBackground.setCallback(null);
      timerBackground = null;
    }
  }
  
  @Override
  public final void configurePreview()
  {
    // Skipped while recording so preview parameters never change under an active recorder.
    if ((camera != null) && (!recording))
    {
      cameraParams = camera.getParameters();
      Camera.Size optimal = null;
      
      List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
      // when reading the camcorder profile throws, the camera is released and configuration stops
      sizing:
      {
        try
        {
          profile = CamcorderProfile.get(cameraId, quality);
        }
        catch (Exception e)
        {
          onCameraError();
          resetRecorder();
          return;
        }
        // From API level 11 the camera's preferred video preview size caps the candidates: sizes
        // with more pixels are removed, so with 1280x720 preferred (921600 pixels) a 1920x1080
        // entry is dropped.
        if (KonyMain.mSDKVersion >= 11)
        {
          Camera.Size size = cameraParams.getPreferredPreviewSizeForVideo();
          if (size != null)
          {
            int maxPixels = size.width * size.height;
            Iterator<Camera.Size> iterator = previewSizes.iterator();
            while (iterator.hasNext())
            {
              Camera.Size s = (Camera.Size)iterator.next();
              int pixels = s.width * s.height;
              if (pixels > maxPixels) {
                iterator.remove();
              }
            }
            if (profile != null) {
              // The casts to double keep the aspect ratio fractional: 1280 and 720 give about
              // 1.78, where integer division would give 1.
              optimal = chooseSize(previewSizes, (double) profile.videoFrameWidth / profile.videoFrameHeight, viewWidth, viewHeight);
            } else {
              optimal = chooseSize(previewSizes, (double) size.width / size.height, viewWidth, viewHeight);
            }
          }
          else if (profile != null)
          {
            optimal = chooseSize(previewSizes, (double) profile.videoFrameWidth / profile.videoFrameHeight, viewWidth, viewHeight);
          }
        }
        else if (profile != null)
        {
          optimal = chooseSize(previewSizes, (double) profile.videoFrameWidth / profile.videoFrameHeight, viewWidth, viewHeight);
        }
        if (optimal != null)
        {
          cameraParams.setPreviewSize(optimal.width, optimal.height);
        }
      }
      applyFocusMode();
      // The camera's own flash mode is captured only the first time, so a mode already set is
      // kept.
      if (flashMode == null) {
        flashMode = cameraParams.getFlashMode();
      }
      if (displayState != -1) {
        applyDisplayState();
      }
      if ((zoomEnabled) && (fitToScreen))
      {
        scale = Math.min(viewWidth, viewHeight);
        scale = (scale - baseSize) / 2.0F;
        
        zoomIndex = ((int)(baseSize + zoomStep * (scale - baseSize) / (zoomRange + 0)));
      }
      // Video stabilization is applied only on API level 15 and above and when the camera reports
      // support.
      if ((KonyMain.mSDKVersion >= 15) && (cameraParams.isVideoStabilizationSupported())) {
        cameraParams.setVideoStabilization(videoStabilization);
      }
      // The preview is stopped before new parameters, including preview size, are applied.
      if (previewing) {
        camera.stopPreview();
      }
      if (KonyMain.mSDKVersion >= 9)
      {
        KonyMain actContext = KonyMain.getActContext();
        // Display orientation is recalculated only when the window rotation differs from the
        // cached displayRotation, and a result of -1 is ignored.
        if ((actContext != null) && (actContext.getWindowManager().getDefaultDisplay().getRotation() != displayRotation))
        {
          int orientation = getDisplayOrientation();
          if (orientation != -1) {
            camera.setDisplayOrientation(orientation);
          }
        }
      }
      camera.setParameters(cameraParams);
      camera.startPreview();
      previewing = true;
      // The record button becomes usable only once the preview is running.
      startButton.setEnabled(true);
    }
  }
  
  /**
   * Chooses continuous-video focus when focusMode is 1 on API level 9 and above and the camera
   * lists it, otherwise auto if listed; if neither applies, the focus mode is left unchanged. The
   * supported modes are read from the raw parameter string, and contains() matches substrings of
   * that list.
   */
  @Override
  public final void applyFocusMode()
  {
    if (cameraParams != null)
    {
      String focusModes = cameraParams.get("focus-mode-values");
      if (focusModes != null) {
        if ((KonyMain.mSDKVersion >= 9) && (focusMode == 1) && (focusModes.contains("continuous-video")))
        {
          cameraParams.setFocusMode("continuous-video");
        }
        else if (focusModes.contains("auto"))
        {
          cameraParams.setFocusMode("auto");
        }
      }
    }
  }
  
  @Override
  public final void applyProperties(LuaTable properties)
  {
    // The focus mode arrives as a Double in the properties table; an absent entry falls back to
    // mode 1.
    Object value = properties.getTable(PropertyKeys.FOCUS_MODE);
    if (value != LuaNil.nil) {
      focusMode = ((int)((Double)value).doubleValue());
    } else {
      focusMode = 1;
    }
  }
  
  public final void startCapture()
  {
    // The recording check keeps a second start or stop from reaching the recorder twice.
    if (!recording) {
      startRecording();
    }
  }
  
  public final void stopCapture()
  {
    if (recording) {
      stopRecording();
    }
  }
  
  public final boolean isRecording()
  {
    return recording;
  }
  
  public final void setVideoStabilization(boolean video_stabilization)
  {
    videoStabilization = video_stabilization;
  }
  
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    super.surfaceChanged(holder, format, width, height);
  }
  
  @Override
  public final void surfaceCreated(SurfaceHolder holder)
  {
    super.surfaceCreated(holder);
    Activity activity = KonyMain.getActContext();
    // -1 means no orientation was requested, so the activity's orientation is left alone.
    if ((activity != null) && (requestedOrientation != -1)) {
      activity.setRequestedOrientation(requestedOrientation);
    }
    if (orientationListener != null) {
      orientationListener.enable();
    }
  }
  
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder)
  {
    // The recorder draws to this surface, so losing it ends any recording and releases recorder
    // and camera.
    stopCapture();
    resetRecorder();
  }
  
}
