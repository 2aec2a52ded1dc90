/*
 * Writes string data to a file under external storage and turns an image Uri into JPEG bytes.
 * saveFileInStorageAndReturnPath takes a path and an open stream from
 * getFileOutputStreamAndPathArchive, which builds both from mountPath. It then writes, flushes and
 * closes that stream before returning the path.
 */
package com.cyvavik.umovandroid.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object FileUtils {
    var filePathToPrintIfNecessary: String = ""

    fun saveFileInStorageAndReturnPath(filename: String, data: String, directory: String, extension: String): String {
        val fileMountedAndPathArchive = getFileOutputStreamAndPathArchive(directory, filename, extension)
        val pathArchive = fileMountedAndPathArchive.first
        val fileOutputStream = fileMountedAndPathArchive.second
        try {
            // toByteArray with no argument encodes as UTF-8, so the file holds the string's UTF-8
            // bytes.
            fileOutputStream.write(data.toByteArray())
            fileOutputStream.flush()
        } finally {
            // Closing in finally frees the file handle even when the write throws; that exception
            // still reaches the caller.
            fileOutputStream.close()
        }
        return pathArchive
    }

    // Creates the directory if needed and opens a stream to <directory>/<fileName><extension>
    private fun getFileOutputStreamAndPathArchive(directoryToSave: String, fileName: String, extension: String): Pair<String, FileOutputStream> {
        val pathArchive: String
        val fileMounted = File(mountPath(directoryToSave))
        // mkdir creates only the last segment of the path; if the directory still does not exist,
        // opening the stream below throws FileNotFoundException.
        if (!fileMounted.exists()) fileMounted.mkdir()
        // For directory "docs", name "report" and extension ".txt" the path ends in
        // /docs/report.txt, so the extension must bring its own dot.
        pathArchive = mountPath(directoryToSave) + File.separator + fileName + extension
        // An existing file at this path is truncated and overwritten.
        val fileOutputStream = FileOutputStream(pathArchive)
        return Pair(pathArchive, fileOutputStream)
    }

    fun mountPath(directoryToSave: String): String {
        val file = Environment.getExternalStorageDirectory()
        return file.absolutePath + File.separator + directoryToSave
    }

    fun convertUriToByteArray(context: Context, uri: Uri): ByteArray? {
        var byteArray: ByteArray? = null
        try {
            val selectedImage = context.contentResolver.openInputStream(uri)
                ?.use { BitmapFactory.decodeStream(it) }
            val stream = ByteArrayOutputStream()
            if (selectedImage != null) {
                // The decoded image is re-encoded as JPEG at quality 100, whatever its source
                // format was.
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                byteArray = stream.toByteArray()
            }
        } catch (ex: FileNotFoundException) {
            // Only FileNotFoundException is caught; other exceptions from the resolver or decoder
            // reach the caller.
            ex.printStackTrace()
        }
        // This is null when the Uri cannot be opened or decoded as an image.
        return byteArray
    }
}
