/*
 * Turns an ARGB_8888 Android Bitmap into the bytes of an uncompressed 24-bit BMP file. The public
 * encodeBmp reads each pixel with getPixel into an int array, either one green-channel value per
 * pixel or three R, G, B values, and hands it to the private overload. That overload checks the
 * array layout, writes the 54-byte header and then the pixel rows. encodeInt turns each header
 * number into fixed-width little-endian bytes, and input rejected by any of these checks yields
 * null.
 */
package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;

import java.math.BigInteger;

/** Bitmap encoder
 **/

class BmpEncoder {

    /**
     * Byte order for encodeInt: LITTLE_ENDIAN writes the least significant byte first, which is
     * what every header field in this class uses.
     */
    enum Endian {
        LITTLE_ENDIAN,
        BIG_ENDIAN
    } // enum Endian

    // Encodes a bitmap as a Windows Bitmap byte array
    // only ARGB_8888 bitmaps are accepted; grayscale takes the green channel of each pixel
    public static byte[] encodeBmp(Bitmap bitmap, boolean grayscale) {
        byte[] bmpData = null;
        if (bitmap == null) {
            return null;
        } // if
        // Other configurations return null instead of being converted.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return null;
        } // if

        // bbp only selects which checks the private overload applies; the header written there
        // says 24 bits per pixel in both paths.
        int bbp = 24;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] rgbData;

        if (grayscale) {
            rgbData = new int[(width * height * 1)];
            bbp = 8;

            int offset;
            for (int y = 0; y < height; y++) {
                offset = (y * width * 1);
                for (int x = 0; x < width; x++) {
                    rgbData[offset+x] = (bitmap.getPixel(x, y)>>8) & 0xff;
                } // for
            } // for
            // start 0, one channel and bbp 8 are exactly what the private overload demands for
            // grayscale; any other combination makes it return null.
            bmpData = encodeBmp(rgbData, 0, 1, bbp, width, height, true);
        } else {
            rgbData = new int[(width * height * 3)];
            bbp = 24;

            int offset, pixel;
            for (int y = 0; y < height; y++) {
                // Row y starts at y * width * 3 and offset then steps by three per pixel, so pixel
                // (x, y) lands at (y * width + x) * 3 as R, G, B, and the alpha in the top byte is
                // dropped.
                offset = (y * width * 3);
                for (int x = 0; x < width; x++) {
                    pixel = bitmap.getPixel(x, y);
                    rgbData[offset+0] = (pixel >> 16) & 0xff;
                    rgbData[offset+1] = (pixel >> 8) & 0xff;
                    rgbData[offset+2] = pixel & 0xff;
                    offset += 3;
                } // for
            } // for
            bmpData = encodeBmp(rgbData, 0, 3, bbp, width, height, false);
        } // if
        return bmpData;
    } // method encodeBmp

    private static byte[] encodeBmp(int[] rgbData, int start, int channels, int bbp, final int width, final int height, boolean grayscale) {
        if (grayscale) {
            // The array must hold at least width * height * channels entries; a shorter one
            // returns null rather than being read past its end.
            if (rgbData == null || start != 0 || channels != 1 || bbp != 8 || rgbData.length < (width * height * channels)) {
                return null;
            } // if
        } else {
            if (rgbData == null || start != 0 || channels != 3 || bbp != 24 || rgbData.length < (width * height * channels)) {
                return null;
            } // if
        } // if

        // BMP rows are padded to a multiple of four bytes. For width 5 a row holds 15 bytes, so
        // padding = (4 - 3) % 4 = 1; for width 4 it is (4 - 0) % 4 = 0. A 5x2 image then needs 30
        // + 2 + 54 = 86 bytes, header included.
        int padding = ((4 - (width * 3) % 4) % 4);

        // bytes in pixel data, 54 are header bytes
        final int imageSize = ((width * height * 3) + (height * padding) + 54);

        int offset = 0;
        final byte[] bmpData = new byte[imageSize];

        bmpData[offset++] = (byte)'B'; // 0x42
        bmpData[offset++] = (byte)'M'; // 0x4D

        // The file size field is the whole array length, header included.
        byte[] size = encodeInt(bmpData.length, 4, Endian.LITTLE_ENDIAN);
        if (size == null) {
            return null;
        } // if

        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i]; // file size
        } // for
        // Four reserved header bytes, left zero.
        bmpData[offset++] = 0x00;
        bmpData[offset++] = 0x00;
        bmpData[offset++] = 0x00;
        bmpData[offset++] = 0x00;

        size = encodeInt(54, 4, Endian.LITTLE_ENDIAN); // offset to start of image data
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        size = encodeInt(40, 4, Endian.LITTLE_ENDIAN); // info hdr size
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        size = encodeInt(width, 4, Endian.LITTLE_ENDIAN); // width
        if (size == null) {
            return null;
        } // if
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        size = encodeInt((height * 1), 4, Endian.LITTLE_ENDIAN); // height
        if (size == null) {
            return null;
        } // if
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for
        size = encodeInt(1, 2, Endian.LITTLE_ENDIAN); // planes
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        // 24 bits even in grayscale mode, because each gray value is written three times below.
        size = encodeInt(24, 2, Endian.LITTLE_ENDIAN); // bit count
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        // start was checked to be 0, so this writes compression 0.
        size = encodeInt(start, 4, Endian.LITTLE_ENDIAN); // Compression = none
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        // Size of the pixel area alone, row padding included.
        size = encodeInt((bmpData.length - 54), 4, Endian.LITTLE_ENDIAN); // bmp data size
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        size = encodeInt(2835, 4, Endian.LITTLE_ENDIAN); // pixels per meter X
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for
        size = encodeInt(2835, 4, Endian.LITTLE_ENDIAN); // pixels per meter y
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        size = encodeInt(0, 4, Endian.LITTLE_ENDIAN); // total colors
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for
        size = encodeInt(0, 4, Endian.LITTLE_ENDIAN); // important colors
        for (int i = 0; i < size.length; i++) {
            bmpData[offset++] = size[i];
        } // for

        int pos;
        if (grayscale) {
            // Rows go from the last source row to the first because a positive height in the
            // header means the image is stored bottom-up.
            for (int y = (height - 1); y >= 0; y--) {
                pos = (y * width);
                for (int x = 0; x < width; x += 1) {
                    bmpData[offset++] = (byte)rgbData[pos+x]; // b
                    bmpData[offset++] = (byte)rgbData[pos+x]; // g
                    bmpData[offset++] = (byte)rgbData[pos+x]; // r
                } // for
                for (int i = 0; i < padding; i++) {
                    bmpData[offset++] = 0;
                } // for
            } // for
        } else {
            for (int y = (height - 1); y >= 0; y--) {
                pos = (y * width * channels);
                for (int x = 0; x < width * channels; x += channels) {
                    // Source order is R, G, B but BMP pixels are stored B, G, R, hence the
                    // reversed indices.
                    bmpData[offset++] = (byte)rgbData[pos+(x + 2)]; // b
                    bmpData[offset++] = (byte)rgbData[pos+(x + 1)]; // g
                    bmpData[offset++] = (byte)rgbData[pos+(x + 0)]; // r
                } // for
                for (int i = 0; i < padding; i++) {
                    bmpData[offset++] = 0;
                } // for
            } // for
        } // if

        return bmpData;
    } // method encodeBmp

    /**
     * Converts input to exactly byteSize bytes, or null when its minimal two's complement form
     * from BigInteger is longer. Example: 2835 is 0x0B13, giving temp {0x0B, 0x13} and offset 2;
     * little endian reads temp backwards and fills the two missing high bytes with 0, yielding
     * {0x13, 0x0B, 0x00, 0x00}, while big endian yields {0x00, 0x00, 0x0B, 0x13}.
     */
    private static byte[] encodeInt(int input, int byteSize, Endian endian) {
        byte[] bytes = new byte[byteSize];
        byte[] temp = BigInteger.valueOf(input).toByteArray();

        if (temp.length > byteSize) {
            return null;
        } // if
        // offset counts the leading bytes temp lacks; indices below zero stand for them and are
        // written as 0.
        int offset = byteSize - temp.length;

        if (endian == Endian.LITTLE_ENDIAN) {
            for (int i = (temp.length - 1), j=0; i >= -offset; i--, j++) {
                bytes[j] = (i >= 0 ? temp[i] : 0);
            } // for
        } else {
            for (int i = -offset, j=0; i <= (temp.length - 1); i++, j++) {
                bytes[j] = (i >= 0 ? temp[i] : 0);
            } // for
        } // if
        return bytes;
    } // method encodeInt
} // class BmpEncoder
