/*
 * Stand-in for the script engine's VM interface under its short name: di(name) answers the
 * script's global function of that name, or null.
 */
package com.solvavo.vmintf;

import com.solvavo.vm.Function;

public interface b
{
  Function di(String name);
}
