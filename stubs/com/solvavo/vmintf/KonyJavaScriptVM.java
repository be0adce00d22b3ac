/*
 * Stand-in for the script engine (the JS VM that runs the app's scripts; neither the scripts nor
 * the engine are part of the project). It runs no script and computes nothing itself: it holds
 * the registered libraries and lets a caller do the script's part:
 *   call(ns, method, args)   -> the library's execute(index of method in getMethods(), args)
 *   newObject(class, args)   -> the class library's createInstance(args, new handle)
 *   a(Message)               -> runs the Function in msg.obj with the Bundle's key0..keyN
 * The library table is one per process, as the engine's is.
 */
package com.solvavo.vmintf;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryWithConstants;
import com.solvavo.vm.ExceptionConverter;
import com.solvavo.vm.Function;
import com.solvavo.vm.LibraryFunction;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class KonyJavaScriptVM
  implements b
{
  /** namespace -> table of its functions and constants; "" holds the global functions */
  private static final Map<String, LuaTable> namespaces = new LinkedHashMap<String, LuaTable>();
  /** class name -> the library that makes its objects */
  private static final Map<String, JSLibrary> classes = new LinkedHashMap<String, JSLibrary>();
  private static long lastHandle = 0L;
  private long context = 0L;
  private JSDebugAgent debugAgent = null;

  public KonyJavaScriptVM()
  {
  }

  static synchronized long nextHandle()
  {
    return ++lastHandle;
  }

  public void attachContext(long context, JSDebugAgent debugAgent)
  {
    this.context = context;
    this.debugAgent = debugAgent;
  }

  /**
   * Binds each method of the library as namespace.method (a global when the namespace is ""),
   * copies its constants, and registers its classes.
   */
  public void register(Library lib, int type, boolean replace)
  {
    register(lib.getNameSpace(), lib);
    if (lib instanceof JSLibrary)
    {
      Library[] libs = ((JSLibrary)lib).getClasses();
      for (int i = 0; libs != null && i < libs.length; i++)
      {
        if (libs[i] instanceof JSLibrary && libs[i].getNameSpace() != null)
        {
          registerClass(libs[i].getNameSpace(), (JSLibrary)libs[i]);
        }
        register(libs[i].getNameSpace(), libs[i]);
      }
    }
  }

  /**
   * Binds the library's methods and constants under ns: the host names the libraries whose
   * getNameSpace() is null, and a class's methods are bound under its class name.
   */
  public void register(String ns, Library lib)
  {
    String[] methods = lib.getMethods();
    if (ns != null)
    {
      synchronized (namespaces)
      {
        LuaTable table = namespaces.get(ns);
        if (table == null)
        {
          table = new LuaTable();
          namespaces.put(ns, table);
        }
        for (int i = 0; methods != null && i < methods.length; i++)
        {
          table.setTable(methods[i], new Function(new LibraryFunction(lib, i), false));
        }
        if (lib instanceof LibraryWithConstants)
        {
          Hashtable constants = ((LibraryWithConstants)lib).getConstants();
          for (Enumeration e = constants.keys(); e.hasMoreElements();)
          {
            Object key = e.nextElement();
            table.setTable(key, constants.get(key));
          }
        }
      }
    }
  }

  /** For a class library whose objects the script makes with new className(...). */
  public void registerClass(String className, JSLibrary lib)
  {
    synchronized (namespaces)
    {
      classes.put(className, lib);
    }
    register(className, lib);
  }

  public String[] getNamespaces()
  {
    synchronized (namespaces)
    {
      return namespaces.keySet().toArray(new String[0]);
    }
  }

  public String[] getClassNames()
  {
    synchronized (namespaces)
    {
      return classes.keySet().toArray(new String[0]);
    }
  }

  /** The value bound as namespace.name, or LuaNil.nil. */
  public Object get(String ns, String name)
  {
    LuaTable table;
    synchronized (namespaces)
    {
      table = namespaces.get(ns);
    }
    return table == null ? LuaNil.nil : table.getTable(name);
  }

  /** namespace.method(args): unknown names raise LuaError 100, as a call of nil does. */
  public Object[] call(String ns, String method, Object... args)
  {
    Object value = get(ns, method);
    if (!(value instanceof Function))
    {
      throw new LuaError(100, "Error", (ns.length() == 0 ? "" : ns + ".") + method + " is not a function");
    }
    try
    {
      return ((Function)value).execute(args);
    }
    catch (Exception e)
    {
      throw ExceptionConverter.convert(e);
    }
  }

  /** new className(args): the class library makes the Java peer. */
  public static Object newObject(String className, Object... args)
  {
    JSLibrary lib;
    synchronized (namespaces)
    {
      lib = classes.get(className);
    }
    if (lib == null)
    {
      throw new LuaError(100, "Error", className + " is not a class");
    }
    Object peer = lib.createInstance(args, nextHandle());
    if (peer != null)
    {
      lib.configureInstance(peer);
    }
    return peer;
  }

  /** A global function of the script, or null. */
  @Override
  public Function di(String name)
  {
    Object value = get("", name);
    return value instanceof Function ? (Function)value : null;
  }

  /** Runs the Function in msg.obj with the values key0..keyN of its Bundle. */
  public void a(Message msg)
  {
    if (!(msg.obj instanceof Function))
    {
      return;
    }
    Bundle data = msg.peekData();
    ArrayList<Object> args = new ArrayList<Object>();
    for (int i = 0; data != null && data.containsKey("key" + i); i++)
    {
      args.add(data.getSerializable("key" + i));
    }
    try
    {
      ((Function)msg.obj).execute(args.toArray());
    }
    catch (Exception e)
    {
      throw ExceptionConverter.convert(e);
    }
  }

  /**
   * Loads scripts by name and reports the outcome; there are no scripts here, so only a global
   * function of that name can answer (status 0), else the load fails (status 1).
   */
  public static void callFunction(String name, String[] args, ScriptCallback callback)
  {
    int status = runGlobal(name, args);
    if (callback != null)
    {
      callback.onScriptError(name, status, null);
    }
  }

  public static void b(String name, String[] args, l callback)
  {
    int status = runGlobal(name, args);
    if (callback != null)
    {
      callback.a(name, status, null);
    }
  }

  private static int runGlobal(String name, String[] args)
  {
    Object value;
    synchronized (namespaces)
    {
      LuaTable globals = namespaces.get("");
      value = globals == null ? LuaNil.nil : globals.getTable(name);
    }
    if (!(value instanceof Function))
    {
      return 1;
    }
    try
    {
      ((Function)value).execute(args == null ? new Object[0] : (Object[])args);
      return 0;
    }
    catch (Exception e)
    {
      return 1;
    }
  }

  /** The script-side object of a JSON string is only a handle here; the text must parse as JSON. */
  public void releaseJSONString(KonyJSONString json)
  {
    json.setJSObject(0L);
  }

  public boolean parseJSONString(KonyJSONString json)
  {
    try
    {
      new JSONTokener(json.getContent()).nextValue();
    }
    catch (Exception e)
    {
      return false;
    }
    json.setJSObject(nextHandle());
    return true;
  }
}
