// Stands for com.garrino.asset.manager.AssetManager (the asset library of its maker, not to be
// had): downloads the content database and the media from the asset server (stubs/server.py).
package com.garrino.asset.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import com.garrino.asset.manager.internal.AssetConfig
import com.garrino.asset.manager.internal.model.AssetMedia
import com.garrino.asset.manager.internal.model.DownloadInfo
import com.garrino.asset.manager.internal.model.DownloadStatus
import com.garrino.asset.manager.internal.model.State
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

object AssetManager {

    private lateinit var config: AssetConfig
    private val client = OkHttpClient()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val callbacks = ConcurrentHashMap<Int, DownloadCallback>()
    /** Progress of the media downloads running in this process; final states are saved. */
    private val running = ConcurrentHashMap<Int, Int>()

    private val preferences
        get() = config.context.getSharedPreferences("asset_manager_downloads", Context.MODE_PRIVATE)

    @JvmStatic
    fun init(config: AssetConfig) {
        this.config = config
    }

    /** Downloads the database of root id in state into the databases folder and emits its file name. */
    @JvmStatic
    fun downloadDatabase(id: Int, state: State, progressBar: ProgressBar): Single<String> = Single.fromCallable {
        client.newCall(Request.Builder().url(config.serverUrl + "database/$id/${state.name}").build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for the database $id")
            val name = Regex("filename=\"?([^\";]+)").find(response.header("Content-Disposition").orEmpty())?.groupValues?.get(1)
                ?: throw IOException("No database name for $id")
            val file = config.context.getDatabasePath(name)
            // A version already here is kept: the user's progress lives in that file.
            if (!file.exists()) save(response.body()!!, file) { progress ->
                mainHandler.post { progressBar.progress = progress }
            }
            name
        }
    }

    @JvmStatic
    fun getDownloadInfo(id: Int): Single<DownloadInfo> = Single.fromCallable {
        val progress = running[id]
        if (progress != null) {
            DownloadInfo(id, DownloadStatus.RUNNING, progress)
        } else {
            val status = DownloadStatus.valueOf(preferences.getString(id.toString(), null) ?: DownloadStatus.START.name)
            DownloadInfo(id, status, if (status == DownloadStatus.SUCCESS) 100 else 0)
        }
    }

    /** Starts at once in the background; events go to the callback bound to id. */
    @JvmStatic
    fun downloadMedias(context: Context, id: Int, channelId: String?, title: String?, medias: List<AssetMedia>) {
        running[id] = 0
        post(id) { it.onStart() }
        Schedulers.io().scheduleDirect {
            try {
                medias.forEachIndexed { index, media ->
                    val file = getFile(media)
                    if (!file.exists()) {
                        client.newCall(Request.Builder().url(getUrl(media)).build()).execute().use { response ->
                            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${media.okulusId}")
                            save(response.body()!!, file) {}
                        }
                    }
                    val progress = (index + 1) * 100 / medias.size
                    running[id] = progress
                    post(id) { it.onProgress(progress) }
                }
                finish(id, DownloadStatus.SUCCESS)
                post(id) { it.onSuccess() }
            } catch (e: Exception) {
                finish(id, DownloadStatus.FAILED)
                post(id) { it.onStop() }
            }
        }
    }

    @JvmStatic
    fun deleteMedias(id: Int, medias: List<AssetMedia>): Single<Boolean> = Single.fromCallable {
        medias.forEach { getFile(it).delete() }
        preferences.edit().remove(id.toString()).commit()
        medias.none { getFile(it).exists() }
    }

    @JvmStatic
    fun deleteMedias(): Single<Boolean> = Single.fromCallable {
        preferences.edit().clear().commit()
        config.mediaDirectory.deleteRecursively()
    }

    @JvmStatic
    fun sizeMedias(): Single<Long> = Single.fromCallable {
        config.mediaDirectory.walk().filter { it.isFile }.sumOf { it.length() }
    }

    @JvmStatic
    fun humanReadableByteCount(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        var value = bytes.toDouble()
        var unit = -1
        while (value >= 1024 && unit < 5) {
            value /= 1024
            unit++
        }
        return String.format("%.1f %sB", value, "KMGTPE"[unit])
    }

    @JvmStatic
    fun bindDownload(id: Int, callback: DownloadCallback) {
        callbacks[id] = callback
    }

    @JvmStatic
    fun unbindDownload(id: Int) {
        callbacks.remove(id)
    }

    @JvmStatic
    fun getFile(media: AssetMedia): File =
        File(config.mediaDirectory, media.width?.let { "$it/${media.okulusId}" } ?: media.okulusId)

    @JvmStatic
    fun getUrl(media: AssetMedia): String =
        config.serverUrl + "media/" + media.okulusId + (media.width?.let { "?width=$it" } ?: "")

    /** The callback is looked up on the main thread, so one bound meanwhile gets the event. */
    private fun post(id: Int, event: (DownloadCallback) -> Unit) {
        mainHandler.post { callbacks[id]?.let(event) }
    }

    private fun finish(id: Int, status: DownloadStatus) {
        preferences.edit().putString(id.toString(), status.name).commit()
        running.remove(id)
    }

    /** Writes body to file through a temporary file, giving the percentage read when the length is known. */
    private fun save(body: ResponseBody, file: File, onProgress: (Int) -> Unit) {
        file.parentFile?.mkdirs()
        val part = File(file.path + ".part")
        val length = body.contentLength()
        body.byteStream().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var read = 0L
                var progress = -1
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    output.write(buffer, 0, count)
                    read += count
                    if (length > 0 && (read * 100 / length).toInt() != progress) {
                        progress = (read * 100 / length).toInt()
                        onProgress(progress)
                    }
                }
            }
        }
        if (!part.renameTo(file)) throw IOException("Cannot write $file")
    }
}
