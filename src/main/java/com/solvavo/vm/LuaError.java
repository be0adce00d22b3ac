package com.solvavo.vm;

/**
 * A script error, raised from library code without a throws clause.
 */
public class LuaError
  extends RuntimeException
{
  public int code;
  public String name;

  public LuaError(String message, int code)
  {
    super(message);
    this.code = code;
    // Every error from this constructor is named "Error"; use the other constructor to set a name.
    this.name = "Error";
  }

  public LuaError(int code, String name, String message)
  {
    super(message);
    this.code = code;
    this.name = name;
  }

  @Override
  public String toString()
  {
    // For example: "Error 101: bad value".
    return this.name + " " + this.code + ": " + getMessage();
  }
}
