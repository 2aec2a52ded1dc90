/*
 * Copies a taken photo into a public backup directory, and deletes that copy again. backupPhotos
 * does nothing unless the public-backup system parameter is set. deleteBackupPhoto builds its path
 * with the same mountPathToBackupPhotos, so both methods map a source path to the same file.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import com.cyvavik.umovandroid.component.editphoto.ActivityEditPhotoView
import com.cyvavik.umovandroid.model.SystemParameters
import com.cyvavik.umovandroid.util.FileUtils
import com.cyvavik.umovandroid.util.UMovUtils
import java.io.File

class BackupPhotosInPublicDirectoryService(private val context: Context) {

    private var publicDirectoryName: String = "uMovPublic"
    /**
     * Parameters are read once at construction, so this instance does not see later changes to the
     * backup setting.
     */
    private var systemParameters: SystemParameters = SystemParametersService(context).systemParameters
    private var utils: UMovUtils = UMovUtils(this.context)

        fun backupPhotos(pathPhotoTake: String) {

        if (this.systemParameters.isBackupPhotosInPublicDirectory) {

            val directoryPath = FileUtils.mountPath(this.publicDirectoryName)
            val fileDir = File(directoryPath)

            if (!fileDir.exists()) {
                fileDir.mkdir()
            }

            // The !! throws if the photo's bytes cannot be read through its URI.
            val bytesImageCompress: ByteArray =
                FileUtils.convertUriToByteArray(
                    this.context, ActivityEditPhotoView.getUriByImage(
                        context = this.context,
                        pathToPhoto = pathPhotoTake
                    )
                )!!

            val imageService = ImageService(this.context)
            imageService.saveImage(
                bytesImageCompress,
                this.mountPathToBackupPhotos(pathPhotoTake = pathPhotoTake)
            )
        }
    }

    fun deleteBackupPhoto(pathPhotoTakeForDelete: String) {
        this.utils.deleteFile(this.mountPathToBackupPhotos(pathPhotoTakeForDelete))
    }

        /**
         * Example: "dir/photo1" maps to the public directory plus "photo1.jpg". An existing
         * extension is kept, so "photo1.jpg" becomes "photo1.jpg.jpg".
         */
        fun mountPathToBackupPhotos(pathPhotoTake: String): String {

        var pathToBackupPhotos: String = FileUtils.mountPath(this.publicDirectoryName) + File.separator
        pathToBackupPhotos += this.getFileName(pathPhotoTake)
        pathToBackupPhotos += ".jpg"

        return pathToBackupPhotos
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/photo1" gives "photo1". A path with no
     * slash is returned whole.
     */
    fun getFileName(pathPhotoTake: String): String {

        val strArray = pathPhotoTake.split("/")
        val indexOfLastLine = strArray.size - 1
        val fileExtension = strArray[indexOfLastLine]

        return fileExtension
    }
}
