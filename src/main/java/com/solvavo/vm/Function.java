package com.solvavo.vm;

import java.io.Serializable;

/**
 * A callable script value. The default execute runs the bound library entry; subclasses override it.
 */
public class Function
  implements Serializable
{
  public Object proto = null;
  public boolean callable = false;
  private LibraryFunction target = null;

  public Function()
  {
  }

  public Function(LibraryFunction target, boolean callable)
  {
    this.target = target;
    this.callable = callable;
  }

  public Object[] execute(Object[] args)
    throws Exception
  {
    Object[] result = null;
    // With no target, as after the no-argument constructor, this returns null unless a subclass
    // overrides it.
    if (this.target != null)
    {
      result = this.target.execute(args);
    }
    return result;
  }
}
