package com.solvavo.vm;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the script thread: posted tasks and Function messages run there.
 */
public class VMHandler
  extends Handler
{
  public VMHandler(Looper looper)
  {
    // Messages run on the thread that owns the given looper.
    super(looper);
  }
}
