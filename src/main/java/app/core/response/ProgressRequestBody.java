/*
 * Wraps another request body and counts bytes as OkHttp writes them, reporting each step as a
 * percentage of the wrapped body's length. writeTo routes the delegate's output through a new
 * ProgressSink, so the count starts at zero each time the body is written.
 */
package app.core.response;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    protected RequestBody delegate;
    protected ProgressSink progressSink;
    protected ProgressCallback listener;

    public ProgressRequestBody(RequestBody delegate, ProgressCallback listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // Returns -1 when the delegate cannot report its length.
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The flush pushes the last buffered bytes through ProgressSink, so the final progress
        // report is made before writeTo returns.
        BufferedSink gsink = Okio.buffer(progressSink = new ProgressSink(sink));
        delegate.writeTo(gsink);
        gsink.flush();
    }

    protected final class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // Percent is 100 × written ÷ total, truncated to an int; e.g. 4,096 of 16,384 bytes
            // gives 25. The length is fetched again on each write.
            listener.onProgress((int)(100F * bytesWritten / ProgressRequestBody.this.contentLength()));
        }
    }

    public static interface ProgressCallback {
        public void onProgress(int progress);
    }
}
