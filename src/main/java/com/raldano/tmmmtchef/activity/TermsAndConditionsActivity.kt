/*
 * Shows the terms and conditions page in a WebView beneath a toolbar set up through setupToolbar.
 * JavaScript and automatic image loading are turned on before the page loads. The inner client
 * shows a progress dialog when that exact page URL starts loading and dismisses it when it
 * finishes.
 */
package com.raldano.tmmmtchef.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.extensions.dismissProgress
import app.ui.extensions.showProgressDialog
import com.raldano.tmmmtchef.R
import kotlinx.android.synthetic.main.activity_terms_and_conditions.*

class TermsAndConditionsActivity : BaseActivity() {

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_terms_and_conditions)

    setupToolbar(uiTermsAndConditionsToolbar)

    val termsWebView = uiTermsAndConditionsWebView

    // The client is attached before loadUrl, so the first page's start and finish callbacks reach
    // it.
    termsWebView.webViewClient = TermsWebViewClient()
    termsWebView.settings.loadsImagesAutomatically = true
    termsWebView.settings.javaScriptEnabled = true
    termsWebView.loadUrl("http://company.example/Terms_conditions")

  }

  inner class TermsWebViewClient : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
      // Only the terms URL itself toggles the dialog; navigation to any other URL inside the view
      // leaves it as it is.
      if (url == "http://company.example/Terms_conditions") {
        showProgressDialog()
      }
    }

    override fun onPageFinished(view: WebView?, url: String) {
      if (url == "http://company.example/Terms_conditions") {
        dismissProgress()
      }
    }
  }
}
