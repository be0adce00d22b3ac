/*
 * A once-per-second timer task that advances an hours:minutes:seconds count and builds both the
 * label text and a spoken description. It runs on the Timer thread and hands both strings to the
 * main thread through TimerUpdateRunnable.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.util.TimerTask;

final class ElapsedTimerTask
  extends TimerTask
{
  private int hours = 0;
  private int minutes = 0;
  private int seconds = 0;
  final CameraVideoView owner;

  
  ElapsedTimerTask(CameraVideoView v)
  {
    this.owner = v;
  }
  
  @Override
  public final void run()
  {
    // Each run adds one second; the count wraps at 24 hours back to 00:00:00.
    seconds += 1;
    if (seconds == 60)
    {
      seconds = 0;
      minutes += 1;
      if (minutes == 60)
      {
        minutes = 0;
        hours += 1;
        if (hours == 24) {
          hours = 0;
        }
      }
    }
    String time = String.format("%02d", new Object[] { Integer.valueOf(hours) }) + ":" + String.format("%02d", new Object[] { Integer.valueOf(minutes) }) + ":" + String.format("%02d", new Object[] { Integer.valueOf(seconds) });
    
    // The spoken form has no spaces, so 1 minute 5 seconds gives "1minutes5seconds"; zero hours
    // and minutes are omitted but seconds always appear.
    StringBuilder timeMsg = new StringBuilder();
    if (hours > 0) {
      timeMsg.append(hours + "hours");
    }
    if (minutes > 0) {
      timeMsg.append(minutes + "minutes");
    }
    timeMsg.append(seconds + "seconds");
    
    String msg = timeMsg.toString();
    if (owner.accessibilityTable != null)
    {
      StringBuilder sb = new StringBuilder();
      Object a11yHidden = owner.accessibilityTable.getTable("a11yHidden");
      // A true a11yHidden suppresses the description; otherwise it becomes a11yLabel, then the
      // time, then a11yHint, skipping absent parts.
      if ((a11yHidden != LuaNil.nil) && (((Boolean)a11yHidden).booleanValue()))
      {
        msg = null;
      }
      else
      {
        Object a11yLabel = owner.accessibilityTable.getTable("a11yLabel");
        if (a11yLabel != LuaNil.nil) {
          sb.append((String)a11yLabel);
        }
        if (msg != null) {
          sb.append(msg);
        }
        Object a11yHint = owner.accessibilityTable.getTable("a11yHint");
        if (a11yHint != LuaNil.nil) {
          sb.append((String)a11yHint);
        }
        msg = sb.toString();
      }
    }
    TimerUpdateRunnable timerRunnable = new TimerUpdateRunnable(this, time, msg);
    
    KonyMain.runOnMainThread(timerRunnable);
  }
}
