/*
 * Wraps six Android permissions as enum entries, each holding its Manifest.permission constant in
 * permissionName.
 */
package app.common.enums

import android.Manifest

enum class Permission(val permissionName: String) {
    CALL_PHONE(permissionName = Manifest.permission.CALL_PHONE),
    GPS(permissionName = Manifest.permission.ACCESS_FINE_LOCATION),
    STORAGE(permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE),
    RECORD_AUDIO(permissionName = Manifest.permission.RECORD_AUDIO),
    CAMERA(permissionName = Manifest.permission.CAMERA),
    PHONE_STATE(permissionName = Manifest.permission.READ_PHONE_STATE)
}
