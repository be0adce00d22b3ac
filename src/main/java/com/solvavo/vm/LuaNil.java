package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script nil value: one instance, compared by identity.
 */
public final class LuaNil
  implements Serializable
{
  public static final LuaNil nil = new LuaNil();

  private LuaNil()
  {
  }

  /**
   * Deserialization returns the single instance, keeping identity checks valid.
   */
  private Object readResolve()
  {
    return nil;
  }

  @Override
  public final String toString()
  {
    return "nil";
  }
}
