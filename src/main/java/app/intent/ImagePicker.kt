/*
 * Launches an external camera or gallery activity for a result and turns that result into a JPEG
 * file in the app cache, handing back its absolute path. capture must come first: for the camera
 * it makes a media store entry, kept in photoUri until the matching onActivityResult reads and
 * clears it. The camera path prefers the full photo written to that entry and falls back to the
 * preview bitmap.
 */
package app.intent

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Request codes that onActivityResult uses to tell its own results apart from any others the
 * activity receives.
 */
private const val RC_CAMERA = 3377
private const val RC_GALLERY = 3388

/**
 * Takes a photo with the camera app or picks an image from the gallery, for the activity that
 * owns it. The activity forwards its onActivityResult here, and the picked image comes back as the
 * path of a copy in the app's cache folder.
 */
class ImagePicker(private val activity: Activity) {

    enum class CaptureType {
        CAMERA, GALLERY
    }

    // Where the camera app writes the photo; null when the media store gave no entry, in which
    // case the camera app returns only a small preview bitmap.
    private var photoUri: Uri? = null

    fun capture(type: CaptureType) {
        when (type) {
            CaptureType.CAMERA -> {
                // An empty ContentValues makes a blank image entry for the camera app to fill;
                // write access to it is granted through the intent flag.
                photoUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                photoUri?.let {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, it)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                activity.startActivityForResult(intent, RC_CAMERA)
            }
            CaptureType.GALLERY -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                activity.startActivityForResult(intent, RC_GALLERY)
            }
        }
    }

    /**
     * Results of other requests, cancelled picks and images that cannot be read give no callback.
     * A cancelled photo's empty media store entry is deleted.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (String) -> Unit) {
        when (requestCode) {
            RC_CAMERA -> {
                val uri = photoUri
                // Cleared at once, so a later result cannot reuse or delete the same entry a
                // second time.
                photoUri = null
                if (resultCode != Activity.RESULT_OK) {
                    uri?.let { activity.contentResolver.delete(it, null, null) }
                    return
                }
                // A camera app that wrote nothing to the entry may still have sent the preview.
                val photo = uri?.let { copyToCache(it) }
                // The unreadable entry is deleted before the preview is tried, so no blank image
                // stays in the media store.
                if (photo == null) uri?.let { activity.contentResolver.delete(it, null, null) }
                (photo ?: savePreview(data))?.let { callback(it.absolutePath) }
            }
            RC_GALLERY -> {
                if (resultCode != Activity.RESULT_OK) return
                // Only the returned content Uri is used; a result without one gives no callback.
                data?.data?.let { copyToCache(it) }?.let { callback(it.absolutePath) }
            }
        }
    }

    /**
     * Names the file by the current time in milliseconds, so each call normally gets a new file.
     */
    private fun newCacheFile() = File(activity.cacheDir, "image_${System.currentTimeMillis()}.jpg")

    // Null when the image cannot be read.
    private fun copyToCache(uri: Uri): File? {
        // A FileNotFoundException from the resolver is an IOException, so a missing image gives
        // null, just as a null stream does.
        val input = try {
            activity.contentResolver.openInputStream(uri)
        } catch (e: IOException) {
            null
        } ?: return null
        val file = newCacheFile()
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file
    }

    private fun savePreview(data: Intent?): File? {
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return null
        val file = newCacheFile()
        // Quality 90 of 100; the bitmap is the camera app's small preview.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
