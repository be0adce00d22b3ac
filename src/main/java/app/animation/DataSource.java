/*
 * Wraps one value for the script side (a File, InputStream, Bitmap, Uri or byte array) with a
 * numeric content type, and serves it as text, a path or an InputStream according to that type.
 * The two-argument constructor works the type out from the value's class, while the three-argument
 * one takes it as given. readFileText and getTable yield text only for text files (1000), and
 * clear drops the value and resets the type to 0.
 */
package app.animation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final public class DataSource extends KonyJSObject
{
  // files with these extensions are treated as text (content type 1000)
  static private final String[] TEXT_EXTENSIONS = { "txt", "json", "html", "htm", "xml" };

  private Object data;
  /**
   * 0 means no content; readFileText, getSourcePath and getInputStream then return null.
   */
  private int mContentType = 0;

  public DataSource(Object data, int contentType, long handle) {
    this.data = data;
    this.mContentType = contentType;
    this.axy = handle;
  }

  public DataSource(Object data, long handle) {
    this.data = data;
    this.axy = handle;
    if ((data instanceof File)) {
      this.mContentType = 1002;

      String name = ((File)data).getName();

      String extension = "";
      // The last dot wins, so "a.tar.json" gives "json"; a name with no dot gives "" and stays
      // 1002.
      int i = name.lastIndexOf(".");
      if (i != -1)
        extension = name.substring(i + 1).intern();
      else {
        extension = "".intern();
      }

      // Identity comparison works because both sides are interned; it is case-sensitive, so
      // "Notes.TXT" stays 1002.
      for (String textExtension : TEXT_EXTENSIONS)
        if (extension == textExtension) {
          this.mContentType = 1000;
          break;
        }
    } else if ((data instanceof InputStream)) {
      this.mContentType = 1001;
    } else if ((data instanceof Bitmap)) {
      this.mContentType = 1004;
    } else if ((data instanceof Uri)) {
      this.mContentType = 1003;
    } else if ((data instanceof byte[]))
      this.mContentType = 1005;
  }

  final public void clear()
  {
    if (this.data != null) {
      // Only the two stream types hold an open stream to close; other values are just dropped.
      if ((this.mContentType == 1001) || (this.mContentType == 1006))
        LuaValues.closeQuietly((InputStream)this.data);
      this.data = null;
      this.mContentType = 0;
    }
  }

  final public String readFileText()
  {
    String str = null;
    switch (this.mContentType) {
    case 1000:
      File file = (File)this.data;
      long length = file.length();
      // An empty file returns "" without being opened.
      if (length == 0L) {
        str = "";
      } else {
        BufferedReader reader = null;
        // Buffer sized to the file but capped at 8192, e.g. a 100-byte file gets a 100-char
        // buffer.
        int i = (int)(length < 8192L ? length : 8192L);
        try {
          reader = new BufferedReader(new FileReader(file), i);
          StringBuffer buffer = new StringBuffer();
          String line;
          while ((line = reader.readLine()) != null) {
            // Every line, the last included, gets '\n', so "a\r\nb" reads back as "a\nb\n".
            buffer.append(line).append('\n');
          }
          str = buffer.toString();
        } catch (FileNotFoundException e) {
          str = null;
        } catch (IOException e) {
          str = null;
        } finally {
          LuaValues.closeQuietly(reader);
        }
      }
    }

    return str;
  }

  final public String readStreamText()
  {
    BufferedReader reader = null;
    String str = null;
    try {
      reader = new BufferedReader(new InputStreamReader((InputStream)this.data), 8192);
      StringBuffer buffer = new StringBuffer();
      String line;
      while ((line = reader.readLine()) != null) {
        // Line breaks are dropped here, so "a\nb" becomes "ab".
        buffer.append(line);
      }
      str = buffer.toString();
    } catch (FileNotFoundException e) {
      str = null;
    } catch (IOException e) {
      str = null;
    } finally {
      LuaValues.closeQuietly(reader);
    }
    return str;
  }

  final public Object getSourcePath()
  {
    if (this.mContentType == 1003)
      return ((Uri)this.data).toString();
    if (this.mContentType == 1002) {
      return ((File)this.data).getAbsolutePath();
    }
    return null;
  }

  final public int getContentType()
  {
    return this.mContentType;
  }

  final public Object getData()
  {
    return this.data;
  }

  final public InputStream getInputStream()
    throws IOException
  {
    InputStream stream = null;
    // A new FileInputStream is opened on each call, and the caller must close it.
    if ((this.mContentType == 1002) || (this.mContentType == 1000)) {
      File file = (File)this.data;
      stream = new FileInputStream(file);
    } else if ((this.mContentType == 1001) || (this.mContentType == 1006)) {
      // The held stream itself is returned, so reading it uses it up for later callers, and clear
      // closes it.
      stream = (InputStream)this.data;
    } else if (this.mContentType == 1004) {
      Bitmap bitmap = (Bitmap)this.data;
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // The bitmap is encoded as PNG into memory and served from that byte array.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
      stream = new ByteArrayInputStream(outputStream.toByteArray());
      LuaValues.closeQuietly(outputStream);
    } else if (this.mContentType == 1005) {
      stream = new ByteArrayInputStream((byte[])this.data);
    } else if (this.mContentType == 1003)
      // contact URIs are opened as the contact's photo
      if (this.data.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString()))
        stream = ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext().getContentResolver(), (Uri)this.data);
      else {
        // The content resolver throws FileNotFoundException if the URI cannot be opened.
        stream = KonyMain.getAppContext().getContentResolver().openInputStream((Uri)this.data);
      }
    // Null for type 0, and also for a contact with no photo.
    return stream;
  }

  @Override
  final public Object getTable(Object key) {
    String name = (String)key;
    // Only the "text" key is answered, so non-text sources give null.
    switch (name.intern()) {
    case "text":
      return readFileText();
    }
    return null;
  }
}
