/*
 * Binds a library to one function index, so execute forwards the argument array to that library
 * entry and returns its results.
 */
package com.solvavo.vm;

import com.solvavo.libintf.Library;

import java.io.Serializable;

public final class LibraryFunction
  implements Serializable
{
  public Library library = null;
  public int functionIndex = 0;

  public LibraryFunction(Library library, int functionIndex)
  {
    this.library = library;
    this.functionIndex = functionIndex;
  }

  public final Object[] execute(Object[] args)
  {
    return this.library.execute(this.functionIndex, args);
  }
}
