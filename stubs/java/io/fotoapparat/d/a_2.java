// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the camera configuration; j() its builder.
package io.fotoapparat.d;

import io.fotoapparat.o.Selector;

public class a_2 {

    final Selector focusMode;
    final Selector flashMode;
    final Selector frameRate;
    final Selector pictureResolution;

    a_2(Builder builder) {
        this.focusMode = builder.focusMode;
        this.flashMode = builder.flashMode;
        this.frameRate = builder.frameRate;
        this.pictureResolution = builder.pictureResolution;
    }

    public static Builder j() {
        return new Builder();
    }

    public static class Builder {
        private Selector focusMode;
        private Selector flashMode;
        private Selector frameRate;
        private Selector pictureResolution;

        public Builder d(Selector frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder b(Selector focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public Builder a(Selector flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder c(Selector pictureResolution) {
            this.pictureResolution = pictureResolution;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
