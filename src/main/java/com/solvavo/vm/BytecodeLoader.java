/*
 * Loads compiled Lua bytecode in two phases and registers native libraries for the interpreter.
 * loadBytecode checks the 12-byte header. loadFunctionBody then walks the whole prototype tree,
 * skipping line info, constants, upvalues and locals while counting bytes in bytePosition and
 * recording per-prototype offsets. Later, loadDebugInfo rewinds the shared static stream to those
 * offsets and fills those sections on demand, while loadFunction reads a whole tree at once from
 * any stream. registerLibrary fills libraryTables, which the interpreter shares, and callMain runs
 * the main prototype, so loadBytecode must run first.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageGalleryMarker;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryWithConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class BytecodeLoader implements Serializable {

	public static boolean profilingEnabled = false;
	public static ImageGalleryMarker profilerView = null;

	private com.solvavo.libintf.LuaErrorHandler errorHandler = null;
	private Prototype mainProto = null;
	/**
	 * Shared with the interpreter below, so libraries registered after construction are visible to
	 * it; keys are namespaces or, for libraries without one, method and constant names.
	 */
	private Hashtable libraryTables = new Hashtable(256);
	private RuntimeState runtimeState = new RuntimeState();
	/**
	 * Relies on declaration order: libraryTables and runtimeState are initialised above, so create
	 * receives non-null values.
	 */
	private ScrollableWidget interpreter = ScrollableWidget.create(runtimeState,libraryTables);
	private int bytePosition = 0;

	/**
	 * Static, like the buffers below: every loader shares one stream and one set of scratch
	 * buffers, and each constructor replaces the stream that loadDebugInfo reads for all
	 * prototypes.
	 */
	private static DataInputStream bytecodeStream = null;
	private static byte[] intBuffer = new byte[4];
	private static byte[] byteBuffer = new byte[1];
	private static byte[] longBuffer = new byte[8];
	private static byte[] doubleSwapBuffer = new byte[8];
	/**
	 * Strings up to 500 bytes reuse this buffer; longer ones get a fresh array in readString.
	 */
	private static byte[] stringBuffer = new byte[500];
	/**
	 * Width in bytes of size-prefixed lengths, set by loadBytecode and used by every such read,
	 * including those in the static loadFunction.
	 */
	private static int sizeTSize;

	static {
		// The profiler output path and tables are built but not kept.
		new StringBuilder("/sdcard/profiler_").append(
				KonyMain.getAppContext().getPackageName()).append(".txt");
		new Hashtable();
		new Hashtable();
	}

	/**
	 * libs must hold at least 40 entries; the first 40 are registered in order, so a later library
	 * with the same name replaces an earlier one's entry.
	 */
	public BytecodeLoader(DataInputStream bytecodeStream, Library[] libs,
			com.solvavo.libintf.LuaErrorHandler errorHandler, boolean profilingEnabled) {
		BytecodeLoader.profilingEnabled = false;
		this.errorHandler = errorHandler;
		BytecodeLoader.bytecodeStream = bytecodeStream;

		for (int i = 0; i < 40; i++) {
			registerLibrary(libs[i]);
		}
	}

	private static final int readFunctionHeader(Prototype proto, DataInputStream dis,
			int currentPosition) throws IOException {
		int strSize = readInt(dis, sizeTSize);
		currentPosition += sizeTSize;
		if (strSize > 0) {
			String funcName = readString(dis, strSize - 1);
			// Consumes the terminating byte that strSize counts but the name excludes.
			dis.read();
			currentPosition += strSize;
			if (funcName.startsWith("@")) {
				proto.name = funcName.substring(1);
			} else {
				proto.name = funcName;
			}
		} else {
			proto.name = "";
		}

		dis.skipBytes(8);
		currentPosition += 8;

		proto.numUpvalues = readInt(dis, 1);
		proto.numParams = readInt(dis, 1);
		proto.varargFlag = readInt(dis, 1);
		proto.maxStackSize = readInt(dis, 1);

		currentPosition += 1 + 1 + 1 + 1;

		return currentPosition;
	}

	/**
	 * Decodes with the platform default charset; the result is a new String, so the static buffer
	 * can be reused on the next call.
	 */
	private static final String readString(DataInputStream src, int size)
			throws IOException {
		String result = null;

		if (size <= stringBuffer.length) {
			src.read(stringBuffer, 0, size);
			result = new String(stringBuffer, 0, size);
		} else {
			byte[] strBuffer = new byte[size];
			src.read(strBuffer);
			result = new String(strBuffer);
		}

		return result;
	}

	/**
	 * Reads one prototype and its children depth-first in stream order, filling every section at
	 * once. Unlike loadFunctionBody, it records no offsets, but it still depends on sizeTSize
	 * having been set by loadBytecode.
	 */
	public static final void loadFunction(Prototype proto, DataInputStream dis)
			throws IOException {
		readFunctionHeader(proto, dis, 0);
		readLineInfo(proto, dis);
		readConstants(proto, dis);

		int numChildPrototypes = readInt(dis, 4);

		proto.createChildren(numChildPrototypes);
		for (int i = 0; i < numChildPrototypes; ++i) {
			Prototype childProto = new Prototype();
			loadFunction(childProto, dis);
			proto.children[i] = childProto;
		}

		readUpvalues(proto, dis);

		readLocalVars(proto, dis);

		int numStrLookupTables = readInt(dis, 4);

		// The remaining name strings are read and discarded.
		for (int i = 0; i < numStrLookupTables; ++i) {
			int lookupTableName = readInt(dis, sizeTSize);
			readString(dis, lookupTableName);
		}

		proto.loaded = true;
	}

	// Loads the function data from the stream. Information loaded is function
	// name, positions of the debugging information
	private void loadFunctionBody(Prototype proto, String parentFuncName)
			throws IOException {
		// Nested calls continue from the shared bytePosition, so recorded offsets count from the
		// start of the stream.
		bytePosition = readFunctionHeader(proto, bytecodeStream, bytePosition);

		// A child without a name inherits its parent's; the main prototype receives the empty
		// string passed by loadBytecode.
		if (proto.name == "") {
			proto.name = parentFuncName;
		}

		// Line info and constants directly follow the header, so this one offset lets
		// loadDebugInfo read both.
		proto.lineInfoOffset = bytePosition;

		// Skip the line info; loadDebugInfo reads it later from this offset.
		skipBytes(readInt4() * 4);

		// These entries are the constants, and each skip matches the layout readConstants decodes:
		// type 1 has one boolean byte, 3 an eight-byte double, 4 a sizeTSize-length string and 5 a
		// four-byte-length decimal text. For type 0 or any other tag, nothing further is skipped.
		int numStrLookups = readInt4();

		for (int i = 0; i < numStrLookups; ++i) {
			int lookupType = readInt(bytecodeStream, 1);
			++bytePosition;
			switch (lookupType) {
			case 1:
				skipBytes(1);
				break;
			case 3:
				skipBytes(8);
				break;
			case 4:
				int innerStrLen = readSize();
				skipBytes(innerStrLen);
				break;
			case 5:
				int strSize = readInt4();
				skipBytes(strSize);
				break;
			}
		}

		int numChildPrototypes = readInt4();

		proto.createChildren(numChildPrototypes);
		// Children lie before the upvalue section, so upvalueInfoOffset is known only after the
		// whole subtree has been skipped.
		for (int i = 0; i < numChildPrototypes; ++i) {
			Prototype childProto = new Prototype();
			proto.children[i] = childProto;
			loadFunctionBody(childProto, proto.name);
		}

		// Upvalues and locals are contiguous from here, matching the
		// readUpvalues-then-readLocalVars order in loadDebugInfo.
		proto.upvalueInfoOffset = bytePosition;

		// Upvalues
		int numUpValues = readInt4();
		skipBytes(numUpValues * 4);

		int numLocalVars = readInt4();
		// Each local is a sizeTSize-length name (terminator included) plus two four-byte pcs, the
		// same bytes readLocalVars consumes.
		for (int i = 0; i < numLocalVars; ++i) {
			skipBytes(readSize());
			skipBytes(8);
		}

		// Trailing name strings, skipped like the ones loadFunction reads and discards.
		int numLineInfos = readInt4();
		for (int i = 0; i < numLineInfos; ++i) {
			skipBytes(readSize());
		}
	}

	/**
	 * Decodes size bytes little-endian into an int; sizes 4 and 8 use their own buffers and any
	 * other size uses the one-byte buffer. Example: bytes 0x34 0x12 0x00 0x00 with size 4 give
	 * 0x1234, that is 4660.
	 */
	private static final int readInt(DataInputStream src, int size)
			throws IOException {
		int result = 0;
		byte[] buf = null;

		if (size == 4) {
			buf = intBuffer;
		} else if (size == 8) {
			buf = longBuffer;
		} else {
			buf = byteBuffer;
		}

		src.read(buf);

		for (int i = 0; i < size; ++i) {
			result |= (buf[i] & 0xFF) << (i * 8);
		}

		return result;
	}

	/**
	 * Rewinds the shared stream and skips to the offsets recorded by loadFunctionBody, so reset
	 * must return to the stream's first byte, where those offsets count from. The class lock keeps
	 * concurrent callers from interleaving seeks on the static stream.
	 */
	public static final void loadDebugInfo(Prototype proto) throws IOException {
		synchronized (BytecodeLoader.class) {
			bytecodeStream.reset();

			bytecodeStream.skipBytes(proto.lineInfoOffset);

			readLineInfo(proto, bytecodeStream);
			readConstants(proto, bytecodeStream);

			// A second rewind is needed because the children lie between the constants and the
			// upvalues.
			bytecodeStream.reset();

			bytecodeStream.skipBytes(proto.upvalueInfoOffset);
			readUpvalues(proto, bytecodeStream);
			readLocalVars(proto, bytecodeStream);

			proto.loaded = true;
		}
	}

	private static final void readLineInfo(Prototype proto, DataInputStream dis)
			throws IOException {
		int numberOfLines = readInt(dis, 4);
		// An existing array is reused, so repeated loads fill the same array in place.
		if (proto.lineInfo == null) {
			proto.lineInfo = new int[numberOfLines];
		}

		int[] protoLineInfo = proto.lineInfo;

		for (int i = 0; i < numberOfLines; ++i) {
			protoLineInfo[i] = readInt(dis, 4);
		}
	}

	private static final void readConstants(Prototype proto, DataInputStream dis)
			throws IOException {
		int numberOfConstants = readInt(dis, 4);
		// As with line info, an existing constants array is filled in place.
		if (proto.constants == null) {
			proto.constants = new Object[numberOfConstants];
		}

		Object[] protoConstants = proto.constants;

		// Read constants.
		for (int i = 0; i < numberOfConstants; ++i) {

			// Tags: 0 nil, 1 boolean, 3 binary double, 4 string, 5 double as decimal text; an
			// unknown tag reads no payload and leaves the slot unchanged.
			int type = readInt(dis, 1);

			switch (type) {
			case 1:
				int booleanType = readInt(dis, 1);
					protoConstants[i] = (booleanType == 0) ? Boolean.FALSE
							: Boolean.TRUE;
				break;

			case 0:
				protoConstants[i] = LuaNil.nil;
				break;

			case 3:
				DataInputStream swapDataStream = null;
				
				// The eight bytes are stored little-endian; reversing them gives the big-endian
				// order that DataInputStream.readDouble expects.
				byte[] longBuf = longBuffer;
				dis.read(longBuf);

				doubleSwapBuffer[0] = longBuf[7];
				doubleSwapBuffer[1] = longBuf[6];
				doubleSwapBuffer[2] = longBuf[5];
				doubleSwapBuffer[3] = longBuf[4];
				doubleSwapBuffer[4] = longBuf[3];
				doubleSwapBuffer[5] = longBuf[2];
				doubleSwapBuffer[6] = longBuf[1];
				doubleSwapBuffer[7] = longBuf[0];

				swapDataStream = new DataInputStream(new ByteArrayInputStream(doubleSwapBuffer));
				double lNum = swapDataStream.readDouble();
				Double wNum = new Double(lNum);
				protoConstants[i] = wNum;
				break;

			case 5:
				// The length here is a four-byte count, not sizeTSize.
				int numBytesToDecode = readInt(dis, 4);
				String strNum = readString(dis, numBytesToDecode);
				double dNum = Double.parseDouble(strNum);
				Double wDNum = new Double(dNum);
				protoConstants[i] = wDNum;
				break;

			case 4:
				int strBytes = readInt(dis, sizeTSize);
				String numStr = readString(dis, strBytes - 1);
				readInt(dis, 1); // Skip the NULL character.
				// Interning lets identical string constants share one instance.
				protoConstants[i] = numStr.intern();
				break;
			}
		}
	}

	private static final void readUpvalues(Prototype proto, DataInputStream dis)
			throws IOException {
		int numberOfUpvalues = readInt(dis, 4);
		// Replaced on every call; each slot holds the four-byte value as read.
		proto.upvalues = new int[numberOfUpvalues];
		for (int i = 0; i < numberOfUpvalues; ++i) {
			int upvalNameSize = readInt(dis, 4);
			proto.upvalues[i] = upvalNameSize;
		}
	}

	/**
	 * Advances bytePosition by the requested count to keep recorded offsets in step; on
	 * IOException the error is swallowed and bytePosition stays unchanged.
	 */
	private void skipBytes(int numBytes) {
		try {
			bytecodeStream.skipBytes(numBytes);
			bytePosition += numBytes;
		} catch (IOException ioe) {}
	}

	private static final void readLocalVars(Prototype proto, DataInputStream dis)
			throws IOException {
		int numberOfLocalBlocks = readInt(dis, 4);
		proto.localVars = new Vector(
				numberOfLocalBlocks);

		for (int i = 0; i < numberOfLocalBlocks; ++i) {
			// Each entry holds the name, start pc and end pc, the pcs as Integer objects, in that
			// order.
			Vector currentLocalEntry = new Vector(3);
			int varNameSize = readInt(dis, sizeTSize);
			String varName = readString(dis, varNameSize - 1);
			dis.skipBytes(1);
			currentLocalEntry.add(varName);

			int startPC = readInt(dis, 4);
			int endPC = readInt(dis, 4);
			currentLocalEntry.add(Integer.valueOf(startPC));
			currentLocalEntry.add(Integer.valueOf(endPC));

			proto.localVars.add(currentLocalEntry);
		}
	}

	/**
	 * Returns -1 on IOException without moving bytePosition.
	 */
	private int readSize() {
		int size = -1;
		try {
			size = readInt(bytecodeStream, sizeTSize);
			bytePosition += sizeTSize;
		} catch (IOException ioe) {}
		return size;
	}

	/**
	 * Returns -1 on IOException without moving bytePosition.
	 */
	private int readInt4() {
		int size = -1;
		try {
			size = readInt(bytecodeStream, 4);
			bytePosition += 4;
		} catch (IOException ioe) {}
		return size;
	}

	public final void setErrorHandler(com.solvavo.libintf.LuaErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * With a non-empty namespace, methods and constants go into a new LuaTable stored under the
	 * interned namespace; otherwise they are put straight into libraryTables. Each method is
	 * wrapped with its index in the getMethods array. Constants are added after methods, so a
	 * constant sharing a method's name replaces it.
	 */
	public final void registerLibrary(Library lib) {
		String[] methods = lib.getMethods();
		String librarySpace = lib.getNameSpace();

		LuaTable currentLibrary = new LuaTable(0,10);
		if (librarySpace != null && !librarySpace.equals("")) {
			libraryTables.put(librarySpace.intern(), currentLibrary);

			for (int i = 0; i < methods.length; ++i) {
				currentLibrary.setTable(methods[i], new Function(new LibraryFunction(
						lib, i), false));
			}

			// install library constants
			if (lib instanceof LibraryWithConstants) {
				Hashtable ht = ((LibraryWithConstants) lib).getConstants();
				Enumeration e = ht.keys();
				while (e.hasMoreElements()) {
					String k = (String) e.nextElement();
					Object v = ht.get(k);
					currentLibrary.setTable(k.intern(), v);
				}
			}

		} else {
			for (int i = 0; i < methods.length; ++i) {
				libraryTables.put(methods[i], new Function(new LibraryFunction(
						lib, i), false));
			}
			// tweak for constants
			if (lib instanceof LibraryWithConstants) {
				Hashtable ht = ((LibraryWithConstants) lib).getConstants();
				Enumeration e = ht.keys();
				while (e.hasMoreElements()) {
					String k = (String) e.nextElement();
					Object v = ht.get(k);
					libraryTables.put(k.intern(), v);
				}
			}
		}
	}

	/**
	 * Runs the main prototype with a fresh CallInfo whose stack holds mainProto.maxStackSize
	 * slots. Any Throwable becomes a LuaError for the handler, if one is set, and null is
	 * returned.
	 */
	public final Object[] callMain(Object[] args) {
		Object[] results = null;

		try {			
			CallInfo currentCallInfo = new CallInfo();
			currentCallInfo.extraArgs = null;

			currentCallInfo
					.allocateStack((currentCallInfo.extraArgs != null) ? (mainProto.maxStackSize + currentCallInfo.extraArgs.length)
							: mainProto.maxStackSize);

			results = interpreter.execute(new Function(mainProto, true),
					currentCallInfo, false);

		} catch (Throwable t) {
			LuaError lerror = ErrorConverter.toLuaError(t);
			if (errorHandler != null) {
				errorHandler.onError(lerror);
			}
		}

		return results;
	}

	/**
	 * Looks up top-level entries only, so methods inside a namespace table are not found; returns
	 * null when the name is absent or the entry is not callable.
	 */
	public final Function getFunction(String funcName) {
		Function func = (Function) libraryTables.get(funcName);
		if (func == null || !func.callable) {
			return null;
		} else {
			return func;
		}
	}

	/**
	 * The header is 12 bytes: one leading byte, "Lua", then eight one-byte fields, hence
	 * bytePosition starts at 12. Only the fifth field is kept, as sizeTSize.
	 */
	public final void loadBytecode() {
		try {
			String shebang = readString(bytecodeStream, 1);
			String luaString = readString(bytecodeStream, 3);
		
			if (!luaString.equals("Lua")) {
				// Thrown inside the try, so it reaches the error handler like a read failure, and
				// mainProto is left as it was.
				throw new LuaError("bytecode corrupted", 100);
			}

			int formatVersion = readInt(bytecodeStream, 1);
			int byteOrder = readInt(bytecodeStream, 1);
			int sizeOfInt = readInt(bytecodeStream, 1);
			int sizeOfSizeT = readInt(bytecodeStream, 1);
			sizeTSize = readInt(bytecodeStream, 1);
			int sizeOfLuaNumber = readInt(bytecodeStream, 1);
			int isIntegral = readInt(bytecodeStream, 1);
			int luacTestByte = readInt(bytecodeStream, 1);

			bytePosition = 12;
			// Main Function prototype.
			mainProto = new Prototype();
			loadFunctionBody(mainProto, "");
		} catch (Throwable t) {
			LuaError lerror = ErrorConverter.toLuaError(t);
			if (errorHandler != null) {
				errorHandler.onError(lerror);
			}
		}
	}

}
