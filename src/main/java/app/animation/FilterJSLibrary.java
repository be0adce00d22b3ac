/*
 * Exposes ImageFilter objects to script code under the kony.filter.Filter namespace.
 * createInstance wraps a native handle in a new ImageFilter. execute then sends a method index to
 * that filter, and the indexes follow the order of methodNames.
 */
package app.animation;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class FilterJSLibrary extends JSLibrary
{

    /**
     * The order matters, because execute maps index 0, 1 and 2 to these names in turn.
     */
    private static final String[] methodNames = new String[] {"applyFilter", "getOutputImage", "clearFilterData"};

    public FilterJSLibrary()
    {
        return;
    }

    public final Object createInstance(Object[] args, long handle)
    {
        return new ImageFilter(handle);
    }

    public final Object[] execute(int methodIndex, Object[] args)
    {
        ImageFilter filter = null;
        KonyImage konyImage = null;

        // The first argument is the target filter; without it the call does nothing and returns
        // null.
        if (args != null && args.length != 0) {
            filter = (ImageFilter)args[0];
        }

        Object[] result;
        if (filter == null) {
            result = null;
        } else {
            switch (methodIndex) {
                case 0:
                    // args[1] must be a LuaTable, and its map carries filterName, inputImage and
                    // the filter's own parameters.
                    filter.applyFilter(((LuaTable)args[1]).map);
                    break;
                    
                case 1:
                    konyImage = filter.getOutputImage();   // Retrieve filter image
                    break;
                    
                case 2:
                    filter.clear();
                    break;
                    
                default:
                    break;
            }


            // Only index 1 can set konyImage, so applyFilter and clearFilterData always return
            // null.
            if (konyImage == null) {
                result = null;
            } else {
                result = new Object[]{konyImage};
            }
        }

        return result;
    }

    public final String[] getMethods()
    {
        return methodNames;
    }

    public final String getNameSpace()
    {
        return "kony.filter.Filter";
    }
}
