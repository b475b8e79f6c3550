/*
 * Gives the app a random UUID that survives restarts, kept in a file under filesDir and cached in
 * memory after the first read. On first use id() creates the file if it is absent and then reads
 * it back, so the value it returns is always the file's content.
 */
package com.norvania.app.util

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

object AppIdInstallation {
    private const val INSTALLATION = "INSTALLATION"

    /**
     * Synchronized so that two concurrent first calls cannot each generate and write a different
     * UUID.
     */
    @Synchronized
    fun id(context: Context): String {
        if (sID == null) {
            val installation = File(context.filesDir, INSTALLATION)
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation)
                }
                sID = readInstallationFile(installation)
            } catch (e: Exception) {
                // Any I/O failure reaches the caller as an unchecked RuntimeException wrapping the
                // cause.
                throw RuntimeException(e)
            }
        }
        return sID as String
    }

    @Throws(IOException::class)
    private fun readInstallationFile(installation: File): String {
        val f = RandomAccessFile(installation, "r")
        // Reads the whole file in one go, with its length narrowed to Int.
        val bytes = ByteArray(f.length().toInt())
        f.readFully(bytes)
        f.close()
        // Kotlin's String(bytes) and toByteArray() both use UTF-8, so the text read back matches
        // the text written.
        return String(bytes)
    }

    @Throws(IOException::class)
    private fun writeInstallationFile(installation: File) {
        val out = FileOutputStream(installation)
        val id = UUID.randomUUID().toString()
        out.write(id.toByteArray())
        out.close()
    }

    /**
     * Null until the first successful id() call, and read and written only inside that
     * synchronized method.
     */
    private var sID: String? = null
}
