/*
 * Shows the user's profile and lets them change the app language, toggle auto-print and open the
 * store page. populateUi fills the language tab, the switch and the profile fields before
 * bindListeners attaches handlers, so those starting values open no dialog and make no server
 * call. A confirmed language change updates the server, switches the locale and restarts from
 * SplashActivity. The auto-print switch saves to the server first and then to the local profile.
 */
package com.raldano.tmmmtchef.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.db.getAutoPrintStateFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.updateUserProfileToDB
import app.common.enums.Language
import app.common.enums.Outcome
import app.printer.PrinterManager
import app.ui.extensions.addClearTaskFlag
import app.ui.extensions.changeLanguageAndLocale
import app.ui.extensions.enqueue
import app.ui.extensions.getCurrentUserId
import app.ui.extensions.getPreferenceManager
import app.ui.extensions.getServiceClient
import app.ui.extensions.handleErrorResponse
import app.ui.extensions.openUrl
import app.ui.extensions.setGone
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    // Read once when the activity object is created, so later profile changes do not appear until
    // the screen is rebuilt.
    private val userProfile = getUserProfileFromDB()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setupToolbar(uiToolbar,true)
        populateUi()
        bindListeners()
    }

    private fun showLanguageDialog(position : Int) {
        // Declining reverts the tab: a switch to 0 reselects 1, and any other position reselects
        // 0.
        val cancelPosition = if (position == 0) { 1 } else { 0 }
        AlertDialog.Builder(this)
            .setMessage(R.string.msg_language_change)
            .setPositiveButton(R.string.str_apply) { _, _ -> applyLanguageSelection(position) }
            .setNegativeButton(R.string.str_decline) { _, _ -> languageTab.selectTab(cancelPosition, true) }
            .setCancelable(false)
            .show()
    }

    private fun openStoreLink() {
        // Points at the store listing for this app's package and opens it through openUrl.
        val updateLink = "https://play.google.com/store/apps/details?id=com.raldano.tmmmtchef"
        this.openUrl(updateLink)
    }

    private fun updateAutoPrint(state: Boolean) {
        getServiceClient().updateAutoPrintOption(state).enqueue { output, error, outcome ->
            when(outcome){
                Outcome.Success ->{
                    output?.let {
                        // The local profile flag changes only after the server accepts the new
                        // state and returns a body.
                        updateUserProfileToDB {
                            isAutoPrint = state
                        }
                    }
                }
                Outcome.Failure -> handleErrorResponse(error, this)
            }
        }
    }

    private fun updateLanguage(language: Language){
        getServiceClient().updateLanguage(getCurrentUserId(),language.code).enqueue { output, error, outcome ->
            when(outcome){
                Outcome.Success -> {
                    output?.let {
                        this.changeLanguageAndLocale(language)
                        // The restart waits for the saved language, so the app comes back in it.
                        val intent = Intent(this, SplashActivity::class.java).addClearTaskFlag()
                        startActivity(intent)
                    }
                }
                Outcome.Failure -> handleErrorResponse(error, this)
            }
        }
    }

    private fun applyLanguageSelection(position: Int){
        val preferenceLanguage = getPreferenceManager().getLanguage()
        when(position){
            // The server is contacted only when the chosen language differs from the stored
            // preference. Choosing the current language does nothing, and positions other than 0
            // and 1 are ignored.
            0 -> if (preferenceLanguage != Language.English) { updateLanguage(Language.English) }
            1 -> if (preferenceLanguage != Language.ARABIC) { updateLanguage(Language.ARABIC) }
        }
    }

    private fun bindListeners() {
        languageTab.setSelectionListener {
            showLanguageDialog(it)
        }
        uiSwitchAutoPrint.setOnCheckedChangeListener { _, isChecked ->
            updateAutoPrint(isChecked)
        }
        versionBox.setOnClickListener {
            openStoreLink()
        }
    }

    private fun populateUi() {
        when (getPreferenceManager().getLanguage()) {
            Language.ARABIC -> languageTab.selectTab(1, true)
            else -> languageTab.selectTab(0, true)
        }
        // With no connected printer, the auto-print controls are hidden instead of showing the
        // stored state.
        if(PrinterManager.getInstance().isConnected()){
            uiSwitchAutoPrint.isChecked = getAutoPrintStateFromDB()
        }else{
            uiGroupAutoPrint.setGone()
        }
        // A missing profile or field is shown as empty text.
        uiTvUserName.text = userProfile?.name ?: ""
        uiTvEmail.text = userProfile?.email ?: ""
        uiTvMobileNumber.text = userProfile?.mobile ?: ""
    }

}
