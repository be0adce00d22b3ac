/*
 * Stand-in for the script engine's callback interface: told the outcome of a script load
 * (status 0 = loaded) through onScriptError.
 */
package com.solvavo.vmintf;

import com.solvavo.vm.KonyJSException;

public interface ScriptCallback
{
  void onScriptError(String name, int status, KonyJSException error);
}
