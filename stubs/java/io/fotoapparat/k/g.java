// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): how the preview scales.
package io.fotoapparat.k;

public enum g {
    CenterCrop, CenterInside
}
