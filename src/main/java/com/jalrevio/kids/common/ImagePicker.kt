/*
 * Turns the system content picker into a File callback. A cancelled pick gives a null uri, and the
 * callback returns without calling onFile; an unreadable uri returns the same way. Otherwise the
 * image is copied into a new cache file.
 */
package com.jalrevio.kids.common

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File

/** Registers a pick of an image from the device's files; the picked image is copied to a cache file. */
fun ComponentActivity.imageFilePicker(onFile: (File) -> Unit) =
    registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val input = uri?.let { contentResolver.openInputStream(it) } ?: return@registerForActivityResult
        // Each pick gets its own new temp file, and nothing here deletes it.
        val file = File.createTempFile("kids", ".jpg", cacheDir)
        // Nested use calls close both streams even when the copy throws.
        input.use { file.outputStream().use(it::copyTo) }
        onFile(file)
    }
