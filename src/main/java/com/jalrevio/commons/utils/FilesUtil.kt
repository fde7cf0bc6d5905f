/*
 * Builds paths under the app's internal files folder and writes a downloaded body's bytes into a
 * file.
 */
package com.jalrevio.commons.utils

import android.content.Context
import okhttp3.ResponseBody
import java.io.File

/** Files kept under the app's internal files folder, as <filesDir>/<dir>/<subDir>/<fileName>. */
class FilesUtil {

    /**
     * Only builds the File object; nothing is created or checked on disk.
     */
    fun retriveFileFromDirectory(context: Context, directoryPath: String, fileName: String): File =
        File(File(context.filesDir, directoryPath), fileName)

    fun createFileInInternalStorage(context: Context, dir: String, fileName: String, subDir: String): File {
        val folder = File(File(context.filesDir, dir), subDir)
        // Creates dir and subDir when they are missing and leaves existing folders as they are.
        folder.mkdirs()
        return File(folder, fileName)
    }

    fun writeResponseBodyToDisk(body: ResponseBody, file: File) {
        // use closes both streams even when the copy fails, and an existing file is overwritten.
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
    }
}
