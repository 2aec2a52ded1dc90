// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): a result that a() waits for, or that a(f) hands to a callback.
package io.fotoapparat.m;

import java.util.concurrent.Callable;

public class PendingResult<T> {

    private final Callable<T> work;

    public PendingResult(Callable<T> work) {
        this.work = work;
    }

    public T a() {
        try {
            return work.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void a(f<T> callback) {
        callback.a(a());
    }
}
