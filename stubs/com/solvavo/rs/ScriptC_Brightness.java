/*
 * Stand-in for the generated RenderScript kernel brightness.rs (the device's renderer runs it): holds
 * the value the image filter sets and has the members the filter calls; the host has no RenderScript.
 */
package com.solvavo.rs;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public final class ScriptC_Brightness {
    private final RenderScript rs;
    private float fraction;

    public ScriptC_Brightness(RenderScript rs) {
        this.rs = rs;
    }

    public void set_fraction(float v) {
        fraction = v;
    }

    /** The kernel pass belongs to the device's renderer. */
    public void forEach_root(Allocation in, Allocation out) {
        throw new UnsupportedOperationException("RenderScript kernel brightness needs the device renderer");
    }

    /**
     * Releases nothing; the generated class frees the script.
     */
    public void destroy() {
    }
}
