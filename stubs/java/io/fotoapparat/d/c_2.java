// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): a change of the running camera's configuration; j() its builder.
package io.fotoapparat.d;

import io.fotoapparat.o.Selector;

public class c_2 {

    final Selector flashMode;

    c_2(Selector flashMode) {
        this.flashMode = flashMode;
    }

    public static Builder j() {
        return new Builder();
    }

    public static class Builder {
        private Selector flashMode;

        public Builder a(Selector flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public c_2 a() {
            return new c_2(flashMode);
        }
    }
}
