/*
 * Registers a single parseFromString method, which hands its string argument to DomParser.parse
 * and returns the result. Objects the VM creates from this library are DomParser instances bound
 * to the given handle.
 */
package app.animation;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

public final class DomParserLibrary extends JSLibrary {

	private static String[] methods = new String[]{"parseFromString"};

	@Override
	public final Object[] execute(int methodToExecute, Object[] arguments) {
		var ret = (Object[])null;
		switch (methodToExecute) {
			case 0 :
				var string  = (String) null;
				if ((arguments[0] == null) && (arguments[0] == LuaNil.nil)) {
					break;
				}
				// A null or Lua nil second argument leaves the string null, and that null is still
				// passed to the parser.
				if ((arguments[1] != null) && (arguments[1] != LuaNil.nil)) {
					string  = (String) arguments[1];
				}
				if (arguments[2] != null) {
					var mimeType = LuaNil.nil;
				}
				ret = new Object[] {DomParser.parse(string)};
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
		return null;
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new DomParser(handle);
	}

}
