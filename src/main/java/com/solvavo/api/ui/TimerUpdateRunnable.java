/*
 * Main-thread step of the elapsed timer: it writes the prepared time text and accessibility text
 * to the owner's timer label, with the owner's current timer format.
 */
package com.solvavo.api.ui;

final class TimerUpdateRunnable
  implements Runnable
{
  private ElapsedTimerTask task;
  private String hintText;
  private String timeText;
  
  TimerUpdateRunnable(ElapsedTimerTask task, String time, String hint)
  {
    this.task = task;
    timeText = time;
    hintText = hint;
  }
  
  @Override
  public final void run()
  {
    task.owner.timerLabel.setText(timeText);
    task.owner.timerLabel.setAccessibility(hintText, task.owner.timerFormat);
  }
}
