package com.solvavo.libintf;

/**
 * A script library: its functions are reached as namespace.name(args). The position of a name in
 * getMethods() is the index that execute receives. An empty namespace means global functions.
 */
public interface Library
{
  /**
   * methodIndex is the name's position in getMethods(), so that array's order must stay fixed.
   */
  Object[] execute(int methodIndex, Object[] args);

  String[] getMethods();

  String getNameSpace();
}
