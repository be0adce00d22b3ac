/*
 * Wraps an HTTP entity so that writing its content reports upload progress to a ProgressListener
 * through ProgressOutputStream.
 */
package app.animation;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public final class ProgressEntityWrapper extends HttpEntityWrapper
{
    final ProgressListener listener;

    public ProgressEntityWrapper(HttpEntity entity, ProgressListener listener)
    {
        super(entity);
        this.listener = listener;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException
    {
        // A stream that already counts bytes is not wrapped again, so the same bytes are not
        // reported twice.
        if (!(out instanceof ProgressOutputStream))
            out = new ProgressOutputStream(this, out, getContentLength());
        this.wrappedEntity.writeTo(out);
    }
}
