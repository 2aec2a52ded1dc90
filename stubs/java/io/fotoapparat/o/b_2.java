// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): a selector over the frame-rate selector it wraps.
package io.fotoapparat.o;

public class b_2 {
    public static Selector a(Selector selector) {
        return new Selector(selector.getChoices().toArray());
    }
}
