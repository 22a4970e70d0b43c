/*
 * Records microphone audio into an MP4 file on external storage and passes the file and its
 * duration to a callback. newInstance stores the callback, and onViewCreated wires the cancel and
 * finish buttons, then starts recording at once. The output file and the recorder are both created
 * lazily, and building the recorder reads outputFile, so both come into being when startRecorder
 * first touches the recorder. Cancel and finish both stop and release the recorder before
 * dismissing. Only finish reads the duration and invokes the callback.
 */
package com.raldano.tmmmtchef.dialog

import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.getUserProfileFromDB

import com.orhanobut.logger.Logger
import app.ui.extensions.logDebug
import app.ui.extensions.showSomethingWrongToast

import kotlinx.android.synthetic.main.dialog_fragment_audio_recording.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AudioRecordingDialog : DialogFragment() {

    private var onSaved: ((File?, Long) -> Unit)? = null
    /**
     * Read once at construction and embedded in the file name; a null id is rendered as the text
     * null.
     */
    private val userId = getUserProfileFromDB()?.pkid
    private val outputFile by lazy { createAudioFile() }
    private val recorder by lazy { buildRecorder() }

    private fun cancelRecording() {
        stopRecorder()
        dismiss()
    }

    private fun finishRecording() {
        // Stopping first finalizes the MP4, so getDuration can then read its length.
        stopRecorder()
        onSaved?.invoke(outputFile, getDuration(outputFile))
        dismiss()
    }

    private fun createAudioFile(): File? =
            try {
                val audioDir = File("${Environment.getExternalStorageDirectory().absolutePath}/sthat/Audio/")
                // Kotlin's and evaluates both operands, so mkdirs runs even when the directory
                // already exists. The message is logged only when the directory was newly created.
                if (!audioDir.exists() and audioDir.mkdirs()) {
                    logDebug("Audio directory created")
                }
                // Any exception yields null, so the recorder then receives a null path and the
                // callback receives a null file.
                File(audioDir.absolutePath, buildFileName())
            } catch (e: Exception) {
                logDebug("Unable to crate audio file")
                e.printStackTrace()
                null
            }

    private fun buildRecorder(): MediaRecorder {
        // MediaRecorder needs the audio source before the output format, and the format before the
        // encoder and the output file, so these calls keep that order.
        return MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(outputFile?.absolutePath)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }
    }

    private fun buildFileName(): String {
        val name = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        // For user id 7 this gives AMSG_AU_7_ followed by the yyyyMMdd_HHmmss timestamp and .mp4.
        return "AMSG_AU_$userId" + "_$name.mp4"
    }

    private fun getDuration(file: File?): Long {
        // Returns the duration in milliseconds reported by the retriever, or 0 when the file is
        // null, the key is absent or reading fails. The finally block releases the retriever in
        // every case.
        return file?.let {
            val metaRetriever = MediaMetadataRetriever()
            try {
                metaRetriever.setDataSource(file.absolutePath)
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                metaRetriever.release()
            }
        } ?: 0
    }

    /**
     * Recording begins as soon as the view exists; a failed prepare or start is printed, shown and
     * the dialog cancelled.
     */
    private fun startRecorder() {
        Logger.e("Audio Recording Started")
        try {
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.showSomethingWrongToast()
            cancelRecording()
        }
    }

    private fun stopRecorder() {
        Logger.e("Audio Recording Stopped")
        // Errors are printed, not rethrown, so cancel and finish still reach dismiss().
        try {
            try {
                // stop throws if recording never started or captured no data; the inner finally
                // still releases the recorder.
                recorder.stop()
            } finally {
                recorder.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restored after recreation without its listener, the dialog could not deliver a recording.
        if (onSaved == null) return dismiss()
        btn_audio_cancel.setOnClickListener { cancelRecording() }
        btn_audio_finish.setOnClickListener { finishRecording() }
        startRecorder()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches no longer close the dialog, so the user leaves through
        // cancel or finish, and both of these stop the recorder.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_fragment_audio_recording, container, false)
    }

    companion object {

        /**
         * The listener is held in a plain field rather than in arguments; onViewCreated checks for
         * it.
         */
        fun newInstance(listener: (outputFile: File?, runtime: Long) -> Unit): AudioRecordingDialog {
            return AudioRecordingDialog().apply {
                onSaved = listener
            }
        }
    }
}
