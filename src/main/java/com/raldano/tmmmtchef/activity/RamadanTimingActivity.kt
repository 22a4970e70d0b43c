/*
 * Shows a web page of store timings in a WebView with JavaScript, DOM storage and geolocation
 * turned on. The address is built from the stored user profile's restaurant id and token, and
 * spaces are replaced by %20 before it is loaded.
 */
package com.raldano.tmmmtchef.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.getUserProfileFromDB

class RamadanTimingActivity : BaseActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadRamadanTimings() {
        with(findViewById<WebView>(R.id.wvRamadanTiming)) {
            requestFocus()
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.setGeolocationEnabled(true)
            isSoundEffectsEnabled = true

            val userProfile = getUserProfileFromDB()
            var url = "https://store-timings.example/?storeId=${userProfile?.restaurantCode?._id}&authToken=${userProfile?.token}"
            // Only spaces are encoded; other characters in the id or token go into the query as
            // they are.
            url = url.replace(" ", "%20")

            loadUrl(url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ramadan_timing)
        setupToolbar(findViewById(R.id.uiRamadanTimingToolbar), false)
        loadRamadanTimings()
    }
}
