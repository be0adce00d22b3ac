/*
 * Stand-in for the generated RenderScript kernel convolve.rs (the device's renderer runs it): holds
 * the values the image filter sets and has the members the filter calls; the host has no RenderScript.
 */
package com.solvavo.rs;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public final class ScriptC_Convolve {
    private final RenderScript rs;
    private int width;
    private int height;
    private int radius;
    private Allocation pixelAlloc;

    public ScriptC_Convolve(RenderScript rs) {
        this.rs = rs;
    }

    public void set_width(int v) {
        width = v;
    }

    public void set_height(int v) {
        height = v;
    }

    public void set_radius(int v) {
        radius = v;
    }

    public void set_pixelAlloc(Allocation v) {
        pixelAlloc = v;
    }

    /** The kernel pass belongs to the device's renderer. */
    public void forEach_root(Allocation in, Allocation out) {
        throw new UnsupportedOperationException("RenderScript kernel convolve needs the device renderer");
    }

    /**
     * Releases nothing; the generated class frees the script.
     */
    public void destroy() {
    }
}
