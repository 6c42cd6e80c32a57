// Stand-in for io.fotoapparat.result.PendingResult (Fotoapparat, not served here): a result that
// is already there, handed to the listener on the main thread.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<T> {

    private final T result;

    PendingResult(T result) {
        this.result = result;
    }

    public void whenDone(final WhenDoneListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.whenDone(result));
    }
}
