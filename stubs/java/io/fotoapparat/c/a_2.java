// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the logger, which writes nothing.
package io.fotoapparat.c;

public class a_2 {
}
