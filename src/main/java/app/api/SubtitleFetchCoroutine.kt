/*
 * Downloads subtitle files to disk under a 16 MiB limit, and prefetches subtitles that the current
 * playlist still references. `SubtitleFetchCoroutine` passes its list to `prefetchSubtitles`,
 * which checks `playlistState` before each fetch. `loadSubtitleFile` gets a token, downloads into
 * the disk cache through `remoteSource`, and keeps the file only if the playlist still lists that
 * subtitle. Failures are logged and yield null, a 401 also invokes `fallback`, and cancellation
 * propagates.
 */
package app.api

import android.util.Log
import app.model.player.SubtitleRef
import app.remote.FileRepository
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

internal suspend fun RemoteApi.saveSubtitle(
    request: Request,
    file: File,
) {
    val response = client.newCall(request).awaitResponse()
    response.use { res ->
        val body = res.body
        if (!res.isSuccessful) {
            throw parseError(res, body?.string() ?: "")
        }
        body ?: throw IOException("empty subtitle body")
        // The declared length is checked first. `contentLength()` is -1 when unknown, which
        // passes, so the running count inside the copy loop enforces the limit too.
        if (body.contentLength() > 16_777_216L) {
            throw IOException("subtitle too large")
        }

        file.parentFile?.mkdirs()
        // Written to a temporary file first and moved into place once complete.
        val partial = File(file.parentFile, "${file.name}.part")
        var written = 0L
        body.byteStream().use { input ->
            partial.outputStream().use { output ->
                val buffer = ByteArray(16 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    written += read
                    // For example, 1024 full 16 KiB reads total exactly 16,777,216 bytes and pass;
                    // one more byte throws before it is written.
                    if (written > 16_777_216L) throw IOException("subtitle too large")
                    output.write(buffer, 0, read)
                }
            }
        }
        // If the move into place fails, the partial file is removed and the failure surfaces as an
        // `IOException`.
        if (!partial.renameTo(file)) {
            partial.delete()
            throw IOException("could not store subtitle")
        }
    }
}

internal suspend fun FileRepository.prefetchSubtitles(
    subtitles: List<SubtitleRef>,
) {
    for (subtitle in subtitles) {
        // The playlist is read fresh for each subtitle, so a playlist change during the loop skips
        // subtitles no longer listed. A null state skips every subtitle.
        val snapshot = playlistState.value
        if (snapshot?.subtitleIds()?.contains(subtitle.id) == true) {
            fetchSubtitle(subtitle)
        }
    }
}

internal suspend fun FileRepository.loadSubtitleFile(subtitle: SubtitleRef): File? {
    // Without a token no request is made and null is returned.
    val token = primary.invoke() as String? ?: return null
    return try {
        val cached = diskCache.fileFor(subtitle.id, subtitle.format)
        remoteSource.downloadSubtitle(
            token = token,
            path = subtitle.downloadPath,
            target = cached,
        )
        // The check is repeated after the download because the playlist may have changed
        // meanwhile. A subtitle that has dropped out is deleted from the cache and reported as
        // null.
        if (playlistState.value?.subtitleIds()?.contains(subtitle.id) == true) {
            cached
        } else {
            cached.delete()
            null
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: ApiError) {
        // Only a 401 invokes `fallback`. Every API error is logged with its HTTP and error codes
        // and returns null instead of throwing.
        if (error.code == 401) fallback.invoke()
        Log.w("TeleRemote", "subtitle ${subtitle.id} download refused: ${error.code} ${error.errorCode}")
        null
    } catch (error: Exception) {
        Log.w("TeleRemote", "subtitle ${subtitle.id} download failed: ${error.javaClass.simpleName}")
        null
    }
}

/** The task TaskRunner launches to fetch the subtitles a new playlist is missing. */
class SubtitleFetchCoroutine(
    private val subtitles: List<SubtitleRef>,
    private val files: FileRepository,
    completion: kotlin.coroutines.Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = files.prefetchSubtitles(subtitles)
}
