// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): a camera error.
package io.fotoapparat.g.a;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
