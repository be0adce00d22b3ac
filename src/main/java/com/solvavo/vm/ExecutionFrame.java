/*
 * Holds one call's mutable state, namely the register array, the program counter and call
 * bookkeeping, with helpers that size the registers and fill empty slots with LuaNil.nil.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Vector;

final class ExecutionFrame
  implements Serializable
{
  public Object[] registers = null;
  public Object[] values = null;
  public int returnCount = -1;
  public Vector pending = new Vector(4);
  public int pc = 0;

  /**
   * Allocates only when no array exists, so a reused frame keeps its old length whatever size is
   * passed; pc is reset to 0.
   */
  public final Object[] initRegisters(int size)
  {
    if (this.registers == null)
    {
      this.registers = new Object[size];
    }
    this.pc = 0;
    for (int i = 0; i < this.registers.length; i++)
    {
      this.registers[i] = LuaNil.nil;
    }
    return this.registers;
  }

  /**
   * size must be at least the current length, because arraycopy copies the whole old array; on a
   * first call pc is also reset through initRegisters.
   */
  public final Object[] growRegisters(int size)
  {
    if (this.registers == null)
    {
      initRegisters(size);
    }
    else
    {
      Object[] grown = new Object[size];
      System.arraycopy(this.registers, 0, grown, 0, this.registers.length);
      for (int i = this.registers.length; i < size; i++)
      {
        grown[i] = LuaNil.nil;
      }
      this.registers = grown;
    }
    return this.registers;
  }
}
