/*
 * Each upload is a single PUT of the file to the bucket's URL through a client derived from the
 * chat's. ProgressBody streams the file and reports the running byte count from OkHttp's thread.
 * upload throttles those counts to whole percents and posts them, like every status, through
 * mainHandler, so they reach the callback in the order they were posted.
 */
package com.raldano.tmmmtchef.service

import android.content.Context
import android.os.Handler
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.concurrent.TimeUnit

/**
 * Uploads chat media to the S3 buckets that model.Message reads them from: a picture or a voice
 * file is PUT as the object "<pkid>-<millis>.<extension>". The callback runs on the main thread:
 * STARTED, IN_PROGRESS (bytes sent, file size) as each whole percent goes out, then COMPLETED with
 * the object key, which the screens send as the message body, or FAILED.
 */
class S3MediaUploader private constructor(context: Context) {

    enum class TransferStatus { STARTED, IN_PROGRESS, COMPLETED, FAILED }

    private val mainHandler = Handler(context.mainLooper)

    fun uploadPicture(file: File, callback: (TransferStatus, Long, Long, String) -> Unit) =
        upload(PICTURE_BUCKET, file, URLConnection.guessContentTypeFromName(file.name) ?: "image/jpeg", callback)

    // AudioRecordingDialog records AAC in an MPEG-4 container
    fun uploadAudio(file: File, callback: (TransferStatus, Long, Long, String) -> Unit) =
        upload(AUDIO_BUCKET, file, "audio/mp4", callback)

    private fun upload(bucket: String, file: File, type: String, callback: (TransferStatus, Long, Long, String) -> Unit) {
        // The millisecond stamp separates two uploads by the same user; the key keeps the file's
        // own extension.
        val key = "${getUserProfileFromDB()?.pkid}-${System.currentTimeMillis()}.${file.extension}"
        val total = file.length()
        // Starts at -1 so the first chunk is always reported. With 8192-byte chunks of a 200
        // 000-byte file, the first gives 4 % and the second 8 %, each posted once.
        var percent = -1L
        val body = ProgressBody(file, type.toMediaType()) { sent ->
            // One report per whole percent, so a large file does not flood the main thread
            if (total > 0 && sent * 100 / total != percent) {
                percent = sent * 100 / total
                mainHandler.post { callback(TransferStatus.IN_PROGRESS, sent, total, "") }
            }
        }
        // Posted before the call is enqueued, so STARTED always precedes any progress.
        mainHandler.post { callback(TransferStatus.STARTED, 0L, total, "") }
        client.newCall(Request.Builder().url("https://$S3_HOST/$bucket/$key").put(body).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { callback(TransferStatus.FAILED, 0L, total, "") }
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response; only a 2xx counts as COMPLETED.
                    val status = if (response.use { it.isSuccessful }) TransferStatus.COMPLETED else TransferStatus.FAILED
                    mainHandler.post { callback(status, total, total, if (status == TransferStatus.COMPLETED) key else "") }
                }
            })
    }

    /** The file as the request body, telling how many bytes have been written so far. */
    private class ProgressBody(
        private val file: File,
        private val type: MediaType,
        private val onSent: (Long) -> Unit
    ) : RequestBody() {
        override fun contentType() = type

        /**
         * A known length lets the request carry a Content-Length instead of a chunked body.
         */
        override fun contentLength() = file.length()

        override fun writeTo(sink: BufferedSink) {
            file.source().use { source ->
                var sent = 0L
                while (true) {
                    val read = source.read(sink.buffer, 8192)
                    if (read == -1L) break
                    // Flushing after each chunk sends it on, so the count reflects bytes written
                    // out rather than bytes buffered.
                    sink.flush()
                    sent += read
                    onSent(sent)
                }
            }
        }
    }

    companion object {
        private const val S3_HOST = "s3-eu-west-1.amazonaws.com"
        private const val PICTURE_BUCKET = "examplepicturebucket"
        private const val AUDIO_BUCKET = "exampleaudiomsgbucket"

        // The chat's client (same token and timeouts), with time to write a whole file
        private val client by lazy { ChatSocketManager.client.newBuilder().writeTimeout(40, TimeUnit.SECONDS).build() }

        /**
         * Each call builds a new uploader; the shared client lives in the companion.
         */
        fun get(context: Context) = S3MediaUploader(context)
    }
}
