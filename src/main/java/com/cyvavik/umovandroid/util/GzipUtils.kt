/*
 * Gzips a string's UTF-8 bytes in memory and returns null when an IOException occurs.
 */
package com.cyvavik.umovandroid.util

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

class GzipUtils {
    companion object {
        fun compress(data: String): ByteArray? {
            try {
                // The initial capacity is only a size hint and the buffer grows as needed.
                val out = ByteArrayOutputStream(data.length)
                val gzip = GZIPOutputStream(out)
                gzip.write(data.toByteArray())
                // Closing writes the gzip trailer, so it must come before out is read.
                gzip.close()

                val result = out.toByteArray()
                out.close()
                return result
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        }
    }
}
