/*
 * Stand-in for the script engine's widget-tree bridge: it mirrors widget parent/child changes into
 * the script objects. No script objects exist here, so these calls have nothing to update.
 */
package com.solvavo.vmintf;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

public class VmBridge
{
  public void addChild(LuaTable parent, LuaTable child)
  {
  }

  public void removeChild(LuaTable parent, LuaTable child)
  {
  }

  public void addChildren(LuaTable parent, ArrayList children)
  {
  }

  public void removeChildren(LuaTable parent, ArrayList children)
  {
  }
}
