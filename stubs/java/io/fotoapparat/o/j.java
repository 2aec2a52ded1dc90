// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the picture resolution selectors;  a() the highest.
package io.fotoapparat.o;

public class j {
    public static Selector a() {
        return new Selector("highestResolution");
    }
}
