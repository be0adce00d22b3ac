/*
 * Counts bytes passed to the underlying stream and, after each write, gives the running total and
 * expected length to the owning wrapper's listener.
 */
package app.animation;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ProgressOutputStream extends FilterOutputStream
{
    private ProgressEntityWrapper wrapper;

    /**
     * contentLength is whatever getContentLength returned, which may be negative when the length
     * is unknown.
     */
    private long contentLength, bytesWritten = 0L;

    ProgressOutputStream(ProgressEntityWrapper wrapper, OutputStream out, long contentLength)
    {
        super(out);
        this.wrapper = wrapper;
        this.contentLength = contentLength;
    }

    @Override
    public final void write(int b) throws IOException
    {
        out.write(b);
        this.bytesWritten++;
        this.wrapper.listener.onProgress(bytesWritten, contentLength);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException
    {
        // Writes the whole slice at once instead of FilterOutputStream's byte-by-byte default, so
        // the listener fires once per array write; e.g. 4096 bytes into a 10000-byte entity
        // reports (4096, 10000).
        out.write(b, off, len);
        this.bytesWritten += len;
        this.wrapper.listener.onProgress(bytesWritten, contentLength);
    }
}
