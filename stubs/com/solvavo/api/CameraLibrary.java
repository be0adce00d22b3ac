// Stand-in for the engine's camera library (kony.camera), of which only the facade's
// releaseRawBytes is called: raw bytes are plain Java arrays here, so releasing drops nothing more.
package com.solvavo.api;

import com.solvavo.libintf.Library;

public final class CameraLibrary implements Library {
    private static String[] methodNames = {"releaserawbytes"};

    @Override
    public final Object[] execute(int methodId, Object[] args) {
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.camera";
    }
}
