/*
 * Stand-in for the generated RenderScript kernel colorclamp.rs (the device's renderer runs it): holds
 * the values the image filter sets and has the members the filter calls; the host has no RenderScript.
 */
package com.solvavo.rs;

import android.renderscript.Allocation;
import android.renderscript.Float4;
import android.renderscript.RenderScript;

public final class ScriptC_ColorClamp {
    private final RenderScript rs;
    private Float4 minVector;
    private Float4 maxVector;

    public ScriptC_ColorClamp(RenderScript rs) {
        this.rs = rs;
    }

    public void set_minVector(Float4 v) {
        minVector = v;
    }

    public void set_maxVector(Float4 v) {
        maxVector = v;
    }

    /** The kernel pass belongs to the device's renderer. */
    public void forEach_root(Allocation in, Allocation out) {
        throw new UnsupportedOperationException("RenderScript kernel colorclamp needs the device renderer");
    }

    /**
     * Releases nothing; the generated class frees the script.
     */
    public void destroy() {
    }
}
