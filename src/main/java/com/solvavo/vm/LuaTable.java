package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script table: the array part in list (0-based), the hash part in map.
 */
public class LuaTable
  implements Serializable
{
  public Vector list;
  public Hashtable map;

  public LuaTable()
  {
    this.list = new Vector();
    this.map = new Hashtable();
  }

  public LuaTable(int arraySize, int hashSize)
  {
    // Negative sizes, which Vector and Hashtable reject, become 1.
    this.list = new Vector(Math.max(arraySize, 1));
    this.map = new Hashtable(Math.max(hashSize, 1));
  }

  /**
   * Answers LuaNil.nil when the key is absent.
   */
  public Object getTable(Object key)
  {
    Object value = null;
    // Hashtable can't look up a null key, so a null key reads as absent.
    if (key != null)
    {
      value = this.map.get(key);
    }
    if (value == null)
    {
      value = LuaNil.nil;
    }
    return value;
  }

  /**
   * A nil (or null) value removes the key.
   */
  public void setTable(Object key, Object value)
  {
    // Hashtable holds no null values, so nil is stored as absence; reading the key back gives
    // LuaNil.nil again.
    if (value == null || value == LuaNil.nil)
    {
      this.map.remove(key);
    }
    else
    {
      this.map.put(key, value);
    }
  }

  public void add(Object value)
  {
    this.list.addElement(value);
  }

  /**
   * Counts the array part only; hashSize counts the hash part.
   */
  public int size()
  {
    return this.list.size();
  }

  public int hashSize()
  {
    return this.map.size();
  }

  @Override
  public String toString()
  {
    return "table" + this.list + this.map;
  }
}
