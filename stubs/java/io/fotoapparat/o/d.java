// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the focus modes: a() fixed, c() auto, d() continuous.
package io.fotoapparat.o;

public class d {
    public static Selector a() {
        return new Selector("fixed");
    }

    public static Selector c() {
        return new Selector("auto");
    }

    public static Selector d() {
        return new Selector("continuousFocusPicture");
    }
}
