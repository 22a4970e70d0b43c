/*
 * Wraps the compat permission calls for one activity, mapping app Permission values to platform
 * names and raw grant results to an Outcome. requestPermissionsIfNeeded opens the system dialog.
 * The activity must forward the dialog's result to onRequestPermissionsResult for the caller to
 * hear back.
 */
package app.intent

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.enums.Outcome
import app.common.enums.Permission

/**
 * Checks and requests runtime permissions for one activity. The answer arrives in the activity's
 * onRequestPermissionsResult, which hands it to [onRequestPermissionsResult].
 */
class PermissionHelper(private val activity: Activity) {

    /**
     * With no permissions passed this is true, since all over an empty array is true.
     */
    fun hasPermissions(vararg permissions: Permission): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(activity, it.permissionName) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissionsIfNeeded(vararg permissions: Permission) {
        requestPermissionsIfNeeded(DEFAULT_REQUEST_CODE, *permissions)
    }

    /**
     * Only the permissions not yet granted are asked for; with none missing nothing is shown.
     */
    fun requestPermissionsIfNeeded(requestCode: Int, vararg permissions: Permission) {
        // Each permission is checked on its own, so only the missing names go into the request.
        val missing = permissions.filterNot { hasPermissions(it) }.map { it.permissionName }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    /**
     * Success when every requested permission was granted; an empty result (a cancelled request)
     * is a Failure.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray, onResult: (requestCode: Int, outcome: Outcome) -> Unit) {
        // Example: [GRANTED, DENIED] gives Failure. The request code is passed through as it came,
        // without being checked.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        onResult(requestCode, if (granted) Outcome.Success else Outcome.Failure)
    }

    companion object {
        private const val DEFAULT_REQUEST_CODE = 1100
    }
}
