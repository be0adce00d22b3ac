package app.animation;

import com.solvavo.libintf.JSLibrary;

/**
 * The script's HTTP request object, new kony.net.HttpRequest(callback): an HttpConnector with
 * the script's handle and callback.
 */
public final class HttpRequestLibrary extends JSLibrary {
   /**
    * The array order is the dispatch index in execute().
    */
   private static String[] methodNames = new String[]{"open", "setRequestHeader", "send", "abort", "getUpload", "getStatus", "getResponseText", "getReadyState"};

   @Override
   public final Object createInstance(Object[] args, long handle) {
      // The callback is optional. The connector keeps it only when it is a Function.
      return new HttpConnector(handle, args.length > 0 ? args[0] : null);
   }

   @Override
   public final Object[] execute(int methodIndex, Object[] args) {
      // args[0] must be the HttpConnector, the method's own arguments follow it.
      HttpConnector connector = (HttpConnector)args[0];
      switch(methodIndex) {
      case 0:
         connector.open((String)args[1], (String)args[2]);
         return null;
      case 1:
         connector.setRequestHeader((String)args[1], (String)args[2]);
         return null;
      case 2:
         // send() without an argument sends no body.
         connector.send(args.length > 1 ? args[1] : null);
         return null;
      case 3:
         connector.abort();
         return null;
      case 4:
         return new Object[]{connector.getUpload()};
      case 5:
         // Returned as Double because script numbers are doubles.
         return new Object[]{Double.valueOf(connector.getStatus())};
      case 6:
         return new Object[]{connector.getResponseText()};
      case 7:
         return new Object[]{Double.valueOf(connector.getReadyState())};
      default:
         // An unknown index returns nothing.
         return null;
      }
   }

   @Override
   public final String[] getMethods() {
      return methodNames;
   }

   @Override
   public final String getNameSpace() {
      return null;
   }
}
