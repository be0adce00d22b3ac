/*
 * Stand-in for two classes that the script engine itself provides: kony.types.RawBytes (raw
 * bytes, a bitmap, a stream, a file or a URI) and kony.io.File (a file on the device). The engine
 * is not part of the project; this only makes the Java peers that the project's code expects
 * when it creates such objects through KonyJSVM.createJSObject.
 */
package app.animation;

import com.solvavo.libintf.JSLibrary;

import java.io.File;

public final class EngineTypeLibrary extends JSLibrary
{
  public static final String RAW_BYTES = "kony.types.RawBytes";
  public static final String FILE = "kony.io.File";

  private final String className;

  public EngineTypeLibrary(String className)
  {
    this.className = className;
  }

  public Object[] execute(int methodIndex, Object[] args)
  {
    return null;
  }

  public String[] getMethods()
  {
    return new String[0];
  }

  public String getNameSpace()
  {
    return this.className;
  }

  /** RawBytes(data) wraps the data as given; File(file or path). */
  public Object createInstance(Object[] args, long handle)
  {
    if (FILE.equals(this.className))
    {
      Object file = args[0];
      return new FileObject(file instanceof File ? (File)file : new File(String.valueOf(file)), handle);
    }
    return new DataSource(args[0], handle);
  }
}
