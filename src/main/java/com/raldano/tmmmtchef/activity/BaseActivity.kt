/*
 * Base screen that other activities extend to share toolbar and status bar setup, a slide
 * animation on back, a login check and in-app banner display. A push-listener record is observed
 * from onCreate. When it reports a received banner, unread banners are read from the database and
 * shown one at a time in a bottom sheet. Pressing OK marks the banner shown, saves it and queries
 * for the next one. On every resume the activity opens AuthenticationActivity and closes itself
 * when no user profile is stored.
 */
package com.raldano.tmmmtchef.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.beautify.MessageBottomSheet
import com.raldano.tmmmtchef.db.BannerPushDBModel
import com.raldano.tmmmtchef.db.RealmLiveData
import com.raldano.tmmmtchef.db.getManagedPushListenerFromDB
import com.raldano.tmmmtchef.db.getUnreadBannerFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveBannerToDB

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    /**
     * Created when the activity is constructed, before onCreate attaches the observer, and the
     * observer is bound to this activity's lifecycle.
     */
    private val pushListenerLiveData = RealmLiveData(getManagedPushListenerFromDB())

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setTransparentStatusBar() {
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    protected fun setupToolbar(toolbar: Toolbar, hideTitle: Boolean = false) {
        setTransparentStatusBar()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        if (!hideTitle) supportActionBar?.setDisplayShowTitleEnabled(hideTitle)
    }

    /**
     * Does nothing when the query returns null, which is what ends the chain of banners started by
     * markBannerShown.
     */
    private fun showUnreadBanner() {
        getUnreadBannerFromDB()?.let { model ->
            with(MessageBottomSheet.Builder()) {
                title(model.title)
                content(model.msg)
                imageUrl(model.img)
                linkText(model.link)

                positiveButton(getString(R.string.str_ok), View.OnClickListener {
                    markBannerShown(model)
                })

                build().showIfAbsent(this@BaseActivity)
            }
        }
    }

    /**
     * A null model skips the save but still looks up another banner.
     */
    private fun markBannerShown(bannerPushModel: BannerPushDBModel?) {
        bannerPushModel?.let {
            bannerPushModel.isShown = true
            saveBannerToDB(bannerPushModel)
        }
        //Update with next unread banner
        showUnreadBanner()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushListenerLiveData.observe(this, Observer { model ->
            model?.let {
                // Only a true flag triggers the banner query; a null model or a false flag leaves
                // the screen unchanged.
                when (it.bannerReceived) {
                    true -> showUnreadBanner()
                    false -> Unit
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The run block executes only when no profile is found, and finish removes this activity
        // so back does not return to it.
        getUserProfileFromDB() ?: run {
            startActivity(Intent(this, AuthenticationActivity::class.java))
            finish()
        }
    }
}
