package com.raldano.tmmmtchef

import android.os.Looper
import com.raldano.tmmmtchef.db.UserDbModel
import com.raldano.tmmmtchef.db.createDummyRealmObjectsIfNull
import com.raldano.tmmmtchef.db.saveAndUpdateUserProfileToDB
import com.raldano.tmmmtchef.model.UserVerificationModel
import com.raldano.tmmmtchef.service.ApiModule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.api.ApiStandIn
import java.time.Duration

/** Shared setup of the job tests: the API stand-in at its seed, a logged-in chef, the main looper run. */
object TestSupport {
    const val CHEF_MOBILE = "501234567"
    const val CHEF_COUNTRY_CODE = "966"

    fun startApi() {
        ApiStandIn.start()
        ApiStandIn.reset()
    }

    /** Runs the main looper through [ms] of app time, in steps, while network answers arrive. */
    fun idle(ms: Long = 2000) {
        var passed = 0L
        while (passed < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(15)
            passed += 100
        }
    }

    /** The chef logged in as the login screen leaves it: the profile verifyotp answers, stored. */
    fun logIn(): UserDbModel {
        val api = ApiModule.primaryApi
        api.sendOtp("00$CHEF_COUNTRY_CODE$CHEF_MOBILE").execute()
        val verification = UserVerificationModel(CHEF_MOBILE, "+$CHEF_COUNTRY_CODE", null, null, "RES-CHEF", "ac", "15", "robolectric", "93", "0",
            otp = ApiStandIn.otpFor("00$CHEF_COUNTRY_CODE$CHEF_MOBILE"))
        val profile = api.verifyOtp(verification).execute().body()!!.data!!
        saveAndUpdateUserProfileToDB(profile)
        createDummyRealmObjectsIfNull()
        return profile
    }

    /**
     * Frames drawn only as app time passes (every 16 ms), so that the endless attention animation
     * of a new-order card does not keep an idle of the main looper busy forever.
     */
    fun frameByTime() {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }
}
