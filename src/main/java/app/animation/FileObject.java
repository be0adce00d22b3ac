package app.animation;

import com.solvavo.js.api.KonyJSObject;

import java.io.File;

/**
 * Java peer of a script "kony.io.File" object: one file on the device.
 */
final public class FileObject extends KonyJSObject
{
  private File file;

  /**
   * handle links this Java object to its script-side object.
   */
  public FileObject(File file, long handle) {
    this.file = file;
    this.axy = handle;
  }

  final public File getFile() {
    return this.file;
  }
}
