// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the callback of a pending result.
package io.fotoapparat.m;

public interface f<T> {
    void a(T result);
}
