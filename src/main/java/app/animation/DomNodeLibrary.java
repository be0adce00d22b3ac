/*
 * Registers the script method getElementsByTagName for wrapped DOM nodes. Builds a DomNode
 * whenever the VM instantiates an object of this namespace.
 */
package app.animation;

import android.text.TextUtils;

import com.solvavo.libintf.JSLibrary;

public final class DomNodeLibrary extends JSLibrary {

	private static final String[] methods = new String[]{"getElementsByTagName"};

	@Override
	public final Object[] execute(int methodToExecute, Object[] arguments) {
		var document = (DomNode) arguments[0];
		var ret = (Object[])null;
		switch (methodToExecute) {
			case 0 :
				var tagName = (String) arguments[1];
				// A null or empty tag name leaves ret null instead of returning an empty table.
				if (!TextUtils.isEmpty(tagName)) {
					ret = new Object[] {document.selectByTagName(tagName)};
				}
			break;
		}
		return ret;
	}

	@Override
	public final String[] getMethods() {
		return methods;
	}

	@Override
	public final String getNameSpace() {
		return "kony.net.DOMDocument";
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new DomNode(args[0], handle);
	}


}
