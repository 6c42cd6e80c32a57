package app.core.response;

import java.io.IOException;

import k.a0;
import k.f0;

import l.f_2;
import l.g_2;
import l.j_2;
import l.p;
import l.z;

/**
 * Wraps a request body so that the bytes written are reported as a percentage while it is sent.
 */
public class ProgressRequestBody extends f0 {

    protected f0 delegate;
    protected ProgressSink progressSink;
    protected ProgressCallback listener;

    public ProgressRequestBody(f0 delegate, ProgressCallback listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long a() {
        try {
            return delegate.a();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
    @Override
    public a0 b() {
        return delegate.b();
    }

    @Override
    public void f(g_2 sink) throws IOException {
        // Each write creates a fresh counting sink, so a retried write starts counting again from
        // zero.
        g_2 gsink = p.c(progressSink = new ProgressSink(sink));
        delegate.f(gsink);
        // Flushes the buffered wrapper so that every byte reaches the underlying sink and is
        // counted.
        gsink.flush();
    }

    protected final class ProgressSink extends j_2 {

        private long bytesWritten = 0;

        public ProgressSink(z delegate) {
            super(delegate);
        }

        @Override
        public void J(f_2 source, long byteCount) throws IOException {
            super.J(source, byteCount);
            bytesWritten += byteCount;
            // Percentage so far of the total length. For example, 512 bytes written out of 2048
            // reports 25. A total length of zero gives a division by zero in float, and the cast
            // turns it into an extreme int value.
            listener.onProgress((int)(100F * bytesWritten / ProgressRequestBody.this.a()));
        }
    }

    public static interface ProgressCallback {
        public void onProgress(int progress);
    }
}
