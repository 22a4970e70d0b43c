/*
 * Runs the launch screen. It applies the app language, seeds Realm defaults on a background
 * thread, and then either goes straight to routing or asks the server for version info. The
 * version response picks one of three paths: a forced update dialog, an optional update dialog
 * shown at most once a day, or routing. Failures lead to session-expired handling, or to an error
 * message followed by closing the screen. Routing goes through navigateToHomeOrLogin, which waits
 * 1.5 seconds, opens Home or Authentication depending on whether a stored user profile exists, and
 * finishes the splash.
 */
package com.raldano.tmmmtchef.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.common.enums.Outcome
import app.printer.PrinterManager
import app.ui.extensions.configureAppLanguage
import app.ui.extensions.enqueue
import app.ui.extensions.getErrorMessage
import app.ui.extensions.getPreferenceManager
import app.ui.extensions.openUrl
import app.ui.extensions.runDelayed
import app.ui.extensions.showNegativeSnackBar
import app.ui.extensions.showSessionExpired
import app.ui.extensions.showSomethingWrongToast
import app.ui.extensions.startClassWithAnimation
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.createDummyRealmObjectsIfNull
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.Service
import com.raldano.tmmmtchef.model.VersionModel
import com.raldano.tmmmtchef.service.ApiModule
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync

class SplashActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    configureAppLanguage()
    doAsync {
      createDummyRealmObjectsIfNull()
    }
    // When PrinterManager reports a connection, the version check is skipped and the app goes
    // straight to Home or Authentication.
    if (PrinterManager.getInstance().isConnected) {
      navigateToHomeOrLogin()
    } else {
      fetchVersionInfo()
    }
  }


  private fun fetchVersionInfo() {
    // The callback receives either a response or an error, along with the outcome. The isHandled
    // flag records whether a branch used a non-null payload, so a null data or null reason falls
    // through to the generic toast and finish.
    ApiModule.primaryApi.getAppVersion().enqueue { serverRes: Service<VersionModel>?, errorResponse: ErrorResponse?, outcome: Outcome ->
      var isHandled = false
      when (outcome) {
        Outcome.Success -> {
          serverRes?.data?.let { version ->
            try {
              // For example, with vercode 93 and vercodeOptional 95, the forced check fails and
              // the optional reminder runs; if both are 93 or lower, the app routes directly.
              if (93 < version.vercode)
                showUpdateDialog()
              else if (93 < version.vercodeOptional)
                checkUpdateReminder()
              else
                navigateToHomeOrLogin()
            } catch (e: Exception) {
            }
            isHandled = true
          }
          if (!isHandled) {
            showSomethingWrongToast()
            finishAfterDelay()
          }
        }
        Outcome.Failure -> {
          errorResponse?.reason?.let {
            // These three reason codes go to the session-expired handler instead of the
            // snackbar-and-finish path.
            if (it == "7777" || it == "8888" || it == "1020") {
              showSessionExpired(this@SplashActivity)
            } else {
              showNegativeSnackBar(this@SplashActivity.getErrorMessage(it))
              finishAfterDelay()
            }
            isHandled = true
          }
          if (!isHandled) {
            showSomethingWrongToast()
            finishAfterDelay()
          }
        }
        else -> {
        }
      }
    }
  }

  private fun finishAfterDelay() {
    // The delay keeps the snackbar or toast visible for 1.5 seconds before the activity closes.
    runDelayed(1500) {
      finish()
    }
  }

  private fun openPlayStoreAndFinish() {
    openUrl("https://play.google.com/store/apps/details?id=com.raldano.tmmmtchef")
    // Finishing after opening the store removes the splash, so returning to the app does not
    // resume it.
    finish()
  }

  // The optional update prompt is shown at most once a day
  private fun checkUpdateReminder() {
    // If the last reminder was saved at time T, the prompt appears again only once now passes T +
    // 86,400,000 ms; saving before showing the dialog restarts that window even when the user
    // picks Later.
    if (getPreferenceManager().getUpdateReminderTime() + 86_400_000L < System.currentTimeMillis()) {
      getPreferenceManager().saveUpdateReminderTime()
      showUpdateDialog(true)
    } else {
      navigateToHomeOrLogin()
    }
  }

  /**
   * When isOptional is false, the negative button closes the screen after a delay; when true,
   * Later continues to routing. The empty onCancelled leaves the splash open with no navigation.
   */
  private fun showUpdateDialog(isOptional: Boolean = false) {
    alert {
      title = getString(R.string.str_new_update)
      message = getString(R.string.msg_app_update)
      onCancelled { }
      positiveButton(R.string.str_ok) {
        openPlayStoreAndFinish()
      }
      if (isOptional)
        negativeButton(R.string.str_later) {
          navigateToHomeOrLogin()
        }
      else
        negativeButton(R.string.str_cancel) {
          finishAfterDelay()
        }
    }.show()
  }

  private fun navigateToHomeOrLogin() {
    runDelayed(1500) {
      var isInside = false
      // A non-null stored profile sends the user to Home; otherwise the isInside flag stays false
      // and Authentication opens.
      getUserProfileFromDB()?.let {
        isInside = true
        startClassWithAnimation(HomeActivity::class.java)
      }
      if (!isInside) {
        startClassWithAnimation(AuthenticationActivity::class.java)
      }
      // Finishing here removes the splash from the back stack after either target starts.
      finish()
    }
  }


}
