/*
 * Runs phone-number sign-in: the user picks a country code and enters a number, requests a
 * one-time code, and the 4-digit code is verified as soon as it is typed in full. The send and
 * verify calls each show a progress dialog, go through ApiModule.primaryApi, and dismiss it in
 * their callback. A successful verification stores the returned user in the local database, tags
 * the OneSignal device, records the app version in AppPreferences and opens HomeActivity. Views
 * are looked up by id each time, so there is no state kept in fields.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import com.chaos.view.PinView
import com.onesignal.OneSignal
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.createDummyRealmObjectsIfNull
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import com.raldano.tmmmtchef.model.ErrorResponse
import com.raldano.tmmmtchef.model.Service
import com.raldano.tmmmtchef.model.UserVerificationModel
import com.raldano.tmmmtchef.service.ApiModule
import app.common.enums.Outcome
import app.intent.AppPreferences
import app.map.style.Polarity
import app.ui.sheet.builder.buildSheet
import app.ui.extensions.afterTextChangeListener
import app.ui.extensions.addClearTaskFlag
import app.ui.extensions.buildLocaleTag
import app.ui.extensions.circleReveal
import app.ui.extensions.dismissProgress
import app.ui.extensions.enqueue
import app.ui.extensions.getDeviceInfo
import app.ui.extensions.getErrorMessage
import app.ui.extensions.getFirebaseToken
import app.ui.extensions.getString
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.hideKeyboard
import app.ui.extensions.hideViews
import app.ui.extensions.isNotEmpty
import app.ui.extensions.logDebug
import app.ui.extensions.getServiceClient
import app.ui.extensions.showError
import app.ui.extensions.showNegativeSnackBar
import app.ui.extensions.showPositiveSnackBarRes
import app.ui.extensions.showProgressDialog
import app.ui.extensions.showViews
import app.ui.extensions.startActivityWithAnimation
import app.ui.extensions.stringOrDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.doAsyncResult
import java.util.Date
import java.util.TimeZone

class AuthenticationActivity : AppCompatActivity() {

  /**
   * The send button is revealed first, then the country list is filled and the listeners are
   * attached, so the send handler can read a selected country code.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_authentication)
    circularRevealOnBtnSendOtp()
    setupCountrySpinner()
    setupListeners()
  }

  private fun circularRevealOnBtnSendOtp() {
    val sendOtpBtn = findViewById<AppCompatButton>(R.id.uiBtnSendOtp)
    sendOtpBtn.circleReveal()
  }

  private fun setupCountrySpinner() {
    val countrySpinner = findViewById<AppCompatSpinner>(R.id.uiSpCountryCode)
    val countryArray = resources.getStringArray(R.array.country_codes)
    // The closed spinner uses spinner_item while the open drop-down list uses spinner_item_white.
    countrySpinner.adapter = ArrayAdapter(this, R.layout.spinner_item, countryArray).apply {
      setDropDownViewResource(R.layout.spinner_item_white)
    }
  }

  private fun setupListeners() {
    findViewById<AppCompatButton>(R.id.uiBtnSendOtp).setOnClickListener {
      if (validateMobileNumber()) {
        sendOtp()
      }
    }
    findViewById<AppCompatTextView>(R.id.uiTvResendOtp).setOnClickListener {
      sendOtp()
    }
    // Verification starts without a submit button, once the PIN field reaches exactly 4
    // characters.
    findViewById<PinView>(R.id.uiEtOtp).afterTextChangeListener {
      if (it.length == 4) {
        verifyOtp()
        hideKeyboard()
      }
    }
    findViewById<AppCompatImageView>(R.id.uiIvLogo).setOnLongClickListener { longClickAction(it) }
  }

  // The base URL dialog is only reachable outside the live environment
  private fun longClickAction(view: View): Boolean {
    return if ("live" != "live") {
      showBaseUrlDialog()
      true
    } else false
  }

  /**
   * Clears any earlier code first, so that a resend makes the next 4 typed digits start a new
   * verification. Example: "+91" and "09876543210" give "00919876543210".
   */
  private fun sendOtp() {
    findViewById<PinView>(R.id.uiEtOtp).text?.clear()
    if (validateMobileNumber()) {
      sendOtpRequest("00" + getCountryCode() + getMobileNumber())
    }
  }

  private fun verifyOtp() {

    if (findViewById<PinView>(R.id.uiEtOtp).isNotEmpty()) {
      // The token is awaited before the model is built, and the view reads in
      // buildVerificationModel happen on the main thread.
      GlobalScope.launch(Dispatchers.Main) {
        val token = getFirebaseToken()
        submitVerification(buildVerificationModel(token))
      }
    }
  }

  private fun sendOtpRequest(prefixCountryCodeAndMobileNumber: String) {
    showProgressDialog()
    ApiModule.primaryApi.sendOtp(prefixCountryCodeAndMobileNumber).enqueue { serviceResponse: Service<*>?, errorResponse: ErrorResponse?, apiOutcome ->
      dismissProgress()
      when (apiOutcome) {
        Outcome.Success -> {
          // An outcome of Success whose status is not "success" leaves the screen unchanged, so
          // the code field stays hidden.
          if (serviceResponse?.status == "success") {
            hideViews(findViewById(R.id.uiBtnSendOtp), findViewById(R.id.uiTvInfoText))
            showViews(findViewById(R.id.uiEtOtp), findViewById(R.id.uiTvResendOtp))
            findViewById<PinView>(R.id.uiEtOtp).requestFocus()
            showPositiveSnackBarRes(R.string.str_verification_code)
          }
        }
        // Failures go to the shared error handler, and any other outcome is ignored.
        Outcome.Failure -> handleErrorResponse(errorResponse, this@AuthenticationActivity)
        else -> Unit
      }
    }
  }

  private fun submitVerification(verificationModel: UserVerificationModel) {
    showProgressDialog()
    ApiModule.primaryApi.verifyOtp(verificationModel).enqueue { serviceResponse: Service<UserDbModel>?, errorResponse: ErrorResponse?, apiOutcome ->
      dismissProgress()
      when (apiOutcome) {
        Outcome.Success -> {
          // A successful call without user data is treated as a login error and shows the server's
          // reason.
          val dbModel: UserDbModel? = serviceResponse?.data
          if (dbModel != null) {
            logDebug("Login response: ", serviceResponse)
            onLoginSuccess(dbModel)
          } else {
            showNegativeSnackBar(getErrorMessage(serviceResponse?.reason))
          }
        }
        Outcome.Failure -> handleErrorResponse(errorResponse, this@AuthenticationActivity)
        else -> Unit
      }
    }
  }

  private fun buildVerificationModel(firebaseToken: String): UserVerificationModel {

    // Unlike getCountryCode, this keeps the spinner text as shown, including "+".
    val countryCode = findViewById<AppCompatSpinner>(R.id.uiSpCountryCode).selectedItem.toString()
    val domain = buildLocaleTag(getCountryCode(), getMobileNumber())
    val deviceOS = Build.VERSION.SDK_INT.toString()
    val appVersionNO = 93.toString()
    // getOffset is in milliseconds and already includes daylight saving, so UTC+5:30 gives
    // 19800000 / 1000 = "19800" seconds.
    val timeZoneOffset = (TimeZone.getDefault().getOffset(Date().time) / 1000).toString()
    val mobileNumber = getMobileNumber()
    val deviceInfo = getDeviceInfo()
    val activationCode = findViewById<PinView>(R.id.uiEtOtp).getString()
    // Until OneSignal has a device user id this is null, and stringOrDefault supplies the value
    // sent then.
    val oneSignalToken = OneSignal.getDeviceState()?.userId.stringOrDefault()

    return UserVerificationModel(
      mobileNumber,
      countryCode,
      domain,
      firebaseToken,
      "RES-CHEF",
      "ac",
      deviceOS,
      deviceInfo,
      appVersionNO,
      timeZoneOffset,
      activationCode,
      oneSignalToken
    )
  }

  private fun getCountryCode(): String {
    val selectedCode = findViewById<AppCompatSpinner>(R.id.uiSpCountryCode).selectedItem as String
    // Removes every "+" so the code can follow the "00" international prefix, for example "+974"
    // becomes "974".
    return selectedCode.replace("[+]".toRegex(), "")
  }

  private fun getMobileNumber(): String {
    // Round-tripping through Long strips leading zeros, so "0551234" becomes "551234", which is 6
    // digits.
    return findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).getString().toLong().toString()
  }

  /**
   * The length checks count digits after leading zeros are dropped. An empty field skips the first
   * two branches, because && stops before getMobileNumber is called.
   */
  private fun validateMobileNumber(): Boolean {
    return when {
      // Catches numbers that look long enough only because of a leading zero, like "012345", which
      // is 12345 and so 5 digits.
      findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).getString().trim().isNotEmpty() && findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).getString().trim()[0] == '0' && getMobileNumber().length < 7 -> {
        showNegativeSnackBar("Preceding zero is not countable, Number should be at least 7 digits")
        false
      }
      findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).getString().trim().isNotEmpty() &&  getMobileNumber().length < 7 -> {
        findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).showError(this.getString(R.string.error_invalid_mobile_number))
      }
      findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).getString().trim().isEmpty() -> {
        findViewById<AppCompatEditText>(R.id.uiEtMobileNumber).showError(this.getString(R.string.error_invalid_mobile_number))
      }
      else -> {
        // Only this branch returns true directly. The other branches give the result of the
        // snackbar or field error.
        return true
      }
    }
  }

  private fun showBaseUrlDialog() {
    // The sheet opens with the stored base URL already filled in, and the validator accepts any
    // text.
    buildSheet {
      setType(Polarity.POSITIVE)
      setTitle("Base URL")
      setHint("Enter URL")
      setText(AppPreferences.getInstance().baseUrl)

      setInputType(InputType.TYPE_CLASS_TEXT)
      setInputValidator { true }
      setNegativeButton("Submit") { baseUrl: String ->
        // An empty entry clears the stored base URL
        AppPreferences.getInstance().baseUrl = if (baseUrl.isEmpty()) null else baseUrl
      }
      setPositiveButton("Cancel", null)
      setCancelable(true)

    }.show(supportFragmentManager, "BottomInput")
  }

  private val urlValidator = { urlField: EditText ->
    val isValid = doAsyncResult {
      try {
        getServiceClient().getFromUrl(urlField.getString()).execute().isSuccessful
      } catch (ex: Exception) {
        false
      }
    }.get()
    if (!isValid) {
      urlField.showError("Invalid URL")
    }
    isValid
  }

  private fun onLoginSuccess(dbModel: UserDbModel) {
    logDebug("user token received")

    // Tags this device with the user's pkid and an "ON" status in OneSignal.
    OneSignal.sendTag("status", "ON")
    OneSignal.sendTag("pkid", dbModel.pkid.toString())

    // The profile save and placeholder Realm objects are written on a background thread.
    // HomeActivity is started without waiting for them.
    doAsync { saveAndUpdateUserProfileToDB(dbModel); createDummyRealmObjectsIfNull() }

    // This is the same value sent as appVersionNO in the verification request.
    AppPreferences.getInstance().lastUpdatedVersion = 93

    startActivityWithAnimation(Intent(this, HomeActivity::class.java).addClearTaskFlag())
  }

}
