// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the camera's capabilities; b() the flash modes.
package io.fotoapparat.a;

import java.util.Set;

public class a_2 {

    private final Set<Object> flashModes;

    public a_2(Set<Object> flashModes) {
        this.flashModes = flashModes;
    }

    public Set<Object> b() {
        return flashModes;
    }
}
