/*
 * Provides the kony.filter library, whose one method createFilter builds a kony.filter.Filter
 * script object from the call's arguments; FilterJSLibrary serves that namespace.
 */
package app.animation;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;

public final class FilterLibrary implements Library
{
    private String[] methodNames = new String[]{"createFilter"};

    public FilterLibrary()
    {
        return;
    }

    public final Object[] execute(int methodIndex, Object[] args)
    {
        KonyJSObject filter;

        switch (methodIndex) {
            case 0:
                filter = KonyJSVM.createJSObject("kony.filter.Filter", args);
                break;

            default:
                filter = null;
                break;
        }

        // Unknown method indexes return null rather than an empty array.
        return filter != null?new Object[]{filter}:null;
    }

    public final String[] getMethods()
    {
        return this.methodNames;
    }

    public final String getNameSpace()
    {
        return "kony.filter"; 
    }
}
