// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the flash selectors;  a() off, b() torch.
package io.fotoapparat.o;

public class c_2 {
    public static Selector a() {
        return new Selector(io.fotoapparat.k.b_2.OFF);
    }

    public static Selector b() {
        return new Selector(io.fotoapparat.k.b_2.d.a);
    }
}
