package com.solvavo.libintf;

import java.util.Hashtable;

/**
 * A library that also puts constant values into its namespace table.
 */
public interface LibraryWithConstants
  extends Library
{
  /**
   * A raw Hashtable of constant name to value, put into the namespace table.
   */
  Hashtable getConstants();
}
