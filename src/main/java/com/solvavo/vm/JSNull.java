package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script null value: one instance, compared by identity.
 */
public final class JSNull
  implements Serializable
{
  public static final JSNull jsNull = new JSNull();

  private JSNull()
  {
  }

  /**
   * Deserialization hands back the single instance, so identity comparison still holds.
   */
  private Object readResolve()
  {
    return jsNull;
  }

  @Override
  public final String toString()
  {
    return "null";
  }
}
