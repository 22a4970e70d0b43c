/*
 * Carries $gte and $lte bounds under property names matching those keys.
 */
package com.raldano.tmmmtchef.model

data class DownloadPdfModel (

    val `$gte`: String?,

    val `$lte`: String?
    ) {

        override fun toString(): String {
            return "DownloadPdfModel(\$gte=${`$gte`}, \$lte=${`$lte`})"
        }
}
