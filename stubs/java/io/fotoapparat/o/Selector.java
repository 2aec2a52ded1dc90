// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): what a selector chooses among the camera's options.
package io.fotoapparat.o;

import java.util.Arrays;
import java.util.List;

public class Selector {

    private final List<Object> choices;

    Selector(Object... choices) {
        this.choices = Arrays.asList(choices);
    }

    public List<Object> getChoices() {
        return choices;
    }
}
