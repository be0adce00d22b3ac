/*
 * Runnable that releases one native persistent handle through the VM interface, then zeroes the
 * stored handle.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

public final class PersistentDisposer
  implements Runnable
{
  private long handle = 0L;

  public PersistentDisposer(long handle)
  {
    this.handle = handle;
  }

  @Override
  public final void run()
  {
    KonyJSVM.disposePersistent(this.handle);
    this.handle = 0L;
  }
}
