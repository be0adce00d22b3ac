/*
 * Exposes a File array to scripts as a list: "length" reports its size, and getFile wraps one
 * entry as a new kony.io.File object.
 */
package app.animation;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

final public class FileArrayObject extends KonyJSObject
{
  private File[] files;

  public FileArrayObject(File[] files, long handle) {
    this.files = files;
    this.axy = handle;
  }

  @Override
  final public Object getTable(Object key) {
    String name = (String)key;
    if (name.intern() == "length") {
      return Integer.valueOf(this.files != null ? this.files.length : 0);
    }
    return null;
  }

  final public FileObject getFile(int index) {
    // A null array or an index outside 0..length-1 gives null instead of throwing.
    if ((this.files == null) || (index < 0) || (index >= this.files.length))
      return null;
    return (FileObject)KonyJSVM.createJSObject("kony.io.File", new Object[] { this.files[index] });
  }
}
