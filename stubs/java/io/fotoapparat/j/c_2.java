// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the camera-error handling policy; a() the default.
package io.fotoapparat.j;

public class c_2 {
    public static c_2 a() {
        return new c_2();
    }
}
