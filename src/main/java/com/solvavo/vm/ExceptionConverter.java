package com.solvavo.vm;

/**
 * Turns any Throwable into a LuaError; a LuaError passes through unchanged.
 */
public final class ExceptionConverter
{
  private ExceptionConverter()
  {
  }

  public static LuaError convert(Throwable t)
  {
    LuaError result;
    if (t instanceof LuaError)
    {
      result = (LuaError)t;
    }
    else
    {
      // Error code 101, named after the exception class. A null message becomes the text "null";
      // the original is kept as the cause.
      result = new LuaError(101, t.getClass().getName(), String.valueOf(t.getMessage()));
      result.initCause(t);
    }
    return result;
  }
}
