/*
 * Stand-in for the script engine's static object interface: the host's side of creating script
 * objects and keeping their handles. Objects of a class library are made by the registered
 * library (KonyJavaScriptVM.newObject); handles are plain numbers, nothing is kept alive by them.
 */
package com.solvavo.vmintf;

import android.view.View;

import com.solvavo.js.api.KonyJSObject;

public final class KonyJSVM
{
  private KonyJSVM()
  {
  }

  public static KonyJSObject createJSObject(String className, Object[] args)
  {
    return (KonyJSObject)KonyJavaScriptVM.newObject(className, args);
  }

  public static long createPersistent(long handle)
  {
    return handle;
  }

  public static void disposePersistent(long handle)
  {
  }

  public static void disposeContext(long context)
  {
  }

  public static void registerSignalHandler()
  {
  }

  public static long createV8Object(View view)
  {
    return KonyJavaScriptVM.nextHandle();
  }
}
