package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script undefined value: one instance, compared by identity.
 */
public final class JSUndefined
  implements Serializable
{
  public static final JSUndefined jsUndefined = new JSUndefined();

  private JSUndefined()
  {
  }

  /**
   * Deserialization hands back the single instance, so identity comparisons keep working.
   */
  private Object readResolve()
  {
    return jsUndefined;
  }

  @Override
  public final String toString()
  {
    return "undefined";
  }
}
