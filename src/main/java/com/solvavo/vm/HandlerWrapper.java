/*
 * Wraps an Android Handler that may be null or replaced later, forwarding posts and messages to it
 * and returning false, or a null thread, while none is set.
 */
package com.solvavo.vm;

import android.os.Handler;
import android.os.Message;

public final class HandlerWrapper
{
  Handler handler = null;

  public HandlerWrapper(Handler handler)
  {
    this.handler = handler;
  }

  /**
   * Returns the thread of the handler's Looper, which is where posted runnables and messages run.
   */
  public final Thread getThread()
  {
    Thread thread = null;
    if (this.handler != null)
    {
      thread = this.handler.getLooper().getThread();
    }
    return thread;
  }

  /**
   * Only checks that a handler is set, not that its looper is still running.
   */
  public final boolean isActive()
  {
    boolean result = false;
    if (this.handler != null)
    {
      result = true;
    }
    return result;
  }

  /**
   * Returns false without a handler; otherwise returns the Handler's own result, which is false
   * when its message queue is exiting.
   */
  public final boolean post(Runnable runnable)
  {
    boolean result = false;
    if (this.handler != null)
    {
      result = this.handler.post(runnable);
    }
    return result;
  }

  public final boolean postAtFrontOfQueue(Runnable runnable)
  {
    boolean result = false;
    if (this.handler != null)
    {
      result = this.handler.postAtFrontOfQueue(runnable);
    }
    return result;
  }

  public final boolean sendMessage(Message message)
  {
    boolean result = false;
    if (this.handler != null)
    {
      result = this.handler.sendMessage(message);
    }
    return result;
  }

  public final boolean sendMessageAtFrontOfQueue(Message message)
  {
    boolean result = false;
    if (this.handler != null)
    {
      result = this.handler.sendMessageAtFrontOfQueue(message);
    }
    return result;
  }

  /**
   * Passing null disables every forwarding method until a new handler is set.
   */
  public final void setHandler(Handler handler)
  {
    this.handler = handler;
  }
}
