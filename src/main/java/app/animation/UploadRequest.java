/*
 * Script-side upload object holding one listener list per event name. Listeners arrive through
 * addListener or by assigning an on<event> property through setTable, which maps "onprogress" to
 * "progress" and so on. Only the eight event names below and only Function values are kept. The
 * persistent engine reference in axy lasts until dispose releases it.
 */
package app.animation;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public final class UploadRequest extends KonyJSObject {
   /**
    * Event name to ArrayList of functions, created on the first add for that name.
    */
   private Hashtable listeners = new Hashtable();

   public UploadRequest(long handle) {
      super.axy = KonyJSVM.createPersistent(handle);
   }

   public static UploadRequest createUpload() {
      return (UploadRequest)KonyJSVM.createJSObject("kony.net.Upload", new Object[0]);
   }

   public final ArrayList getListeners(String eventName) {
      // Returns null for an event that never had a listener added.
      return (ArrayList)this.listeners.get(eventName);
   }

   public final void addListener(String eventName, Object listener) {
      if (listener instanceof Function) {
         // Interned so the == tests against literals compare text; a name built at runtime would
         // otherwise fail them even with matching characters.
         eventName = eventName.intern();
         Function function = (Function)listener;
         if (eventName == "loadstart" || eventName == "progress" || eventName == "load" || eventName == "loadend" || eventName == "readystatechange" || eventName == "timeout" || eventName == "error" || eventName == "abort") {
            ArrayList list;
            if ((list = (ArrayList)this.listeners.get(eventName)) == null) {
               list = new ArrayList();
               this.listeners.put(eventName, list);
            }

            // Duplicates are appended again, and removeListener takes out only one occurrence per
            // call.
            list.add(function);
         }
      }

   }

   public final void removeListener(String eventName, Object listener) {
      ArrayList list;
      if ((list = (ArrayList)this.listeners.get(eventName)) != null) {
         list.remove(listener);
      }

   }

   public final void dispose() {
      // Zero marks a released reference, so a second dispose does nothing.
      if (super.axy != 0L) {
         KonyJSVM.disposePersistent(super.axy);
         super.axy = 0L;
      }

   }

   @Override
   public final void setTable(Object key, Object value) {
      // The value is stored on the object first and then mirrored as a listener; assigning onload
      // twice leaves both functions registered, and a non-String key throws ClassCastException.
      super.setTable(key, value);
      String name = ((String)key).intern();
      if (name == "onloadstart") {
         this.addListener("loadstart", value);
      } else if (name == "onprogress") {
         this.addListener("progress", value);
      } else if (name == "onload") {
         this.addListener("load", value);
      } else if (name == "onloadend") {
         this.addListener("loadend", value);
      } else if (name == "onreadystatechange") {
         this.addListener("readystatechange", value);
      } else if (name == "ontimeout") {
         this.addListener("timeout", value);
      } else if (name == "onerror") {
         this.addListener("error", value);
      } else {
         if (name == "onabort") {
            this.addListener("abort", value);
         }

      }
   }
}
