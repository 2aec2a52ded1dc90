// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the preview frame rate selectors;  a() the highest.
package io.fotoapparat.o;

public class h {
    public static Selector a() {
        return new Selector("highestFps");
    }
}
