// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the flash modes.
package io.fotoapparat.k;

public class b_2 {

    public static final b_2 OFF = new b_2();

    /** Torch. */
    public static class d extends b_2 {
        public static final d a = new d();
    }
}
