/*
 * Maps subtitle ids to files under filesDir/subtitles; find matches an id to a file name minus its
 * last extension, skipping .part files, and fileFor creates the directory first.
 */
package tv.teleremote.ir.data

import android.content.Context
import java.io.File

/** Subtitle files on disk, one per subtitle id, named "<id>.<format>". */
class DiskCache(context: Context) {
    @JvmField val directory: File = File(context.filesDir, "subtitles")

    fun files(): List<File> = directory.listFiles()?.filter { it.isFile && !it.name.endsWith(".part") }.orEmpty()

    fun find(id: String): File? = files().firstOrNull { it.nameWithoutExtension == id }

    fun fileFor(id: String, format: String): File {
        directory.mkdirs()
        return File(directory, "$id.$format")
    }
}
