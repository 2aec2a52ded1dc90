// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the lens selectors;  a() the front camera, b() the back camera.
package io.fotoapparat.o;

public class f {
    public static Selector a() {
        return new Selector("front");
    }

    public static Selector b() {
        return new Selector("back");
    }
}
