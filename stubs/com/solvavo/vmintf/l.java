/*
 * Stand-in for the script engine's second script-load callback interface (the same as
 * ScriptCallback under its short name): a(name, status, error), status 0 = loaded.
 */
package com.solvavo.vmintf;

import com.solvavo.vm.KonyJSException;

public interface l
{
  void a(String name, int status, KonyJSException error);
}
