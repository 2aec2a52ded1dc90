// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the first of the given selectors whose choice the camera has.
package io.fotoapparat.o;

import java.util.ArrayList;
import java.util.List;

public class i {
    public static Selector a(Selector... selectors) {
        List<Object> choices = new ArrayList<>();
        for (Selector selector : selectors) {
            choices.addAll(selector.getChoices());
        }
        return new Selector(choices.toArray());
    }
}
