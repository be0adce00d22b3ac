package com.solvavo.libintf;

/**
 * A library of the JS runtime: besides functions it may define classes (getClasses), whose
 * instances the script creates with new; createInstance returns the Java peer, which instance
 * methods then receive as args[0].
 */
public abstract class JSLibrary
  implements Library
{
  public abstract Object[] execute(int methodIndex, Object[] args);

  public abstract String[] getMethods();

  public String getNameSpace()
  {
    return null;
  }

  /**
   * The null default means the library defines no classes.
   */
  public Library[] getClasses()
  {
    return null;
  }

  public String[] getProperties()
  {
    return null;
  }

  /**
   * jsHandle is the script object's handle, as KonyJSObject keeps it. The null default creates no
   * peer.
   */
  public Object createInstance(Object[] args, long jsHandle)
  {
    return null;
  }

  public void configureInstance(Object userdata)
  {
  }
}
