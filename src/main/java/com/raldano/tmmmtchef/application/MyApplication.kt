/*
 * Sets up process-wide services at startup. attachBaseContext publishes the application as a
 * static context. onCreate then connects the printer, configures Realm, installs a Logger adapter,
 * configures push and registers a job creator. Last it hooks a lifecycle tracker that writes a
 * background flag whenever any activity pauses or resumes.
 */
package com.raldano.tmmmtchef.application

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import com.app.core.player.ActivityCallbacks
import app.printer.PrinterManager
import app.push.ChefSessionProvider
import com.evernote.android.job.JobManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.raldano.tmmmtchef.beautify.NumberedLogPrinter
import com.raldano.tmmmtchef.db.saveAppBackgroundStateToDB
import com.raldano.tmmmtchef.service.FcmService
import com.raldano.tmmmtchef.service.LastSeenJobCreator
import io.realm.Realm
import io.realm.RealmConfiguration
import push.manager.PushManager

class MyApplication : Application() {
    companion object {
        /**
         * Assigned in attachBaseContext, which runs before onCreate, so onCreate and later code
         * can read it; reading it before that throws because it is lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var globalContext: Context
    }

    private val backgroundTracker = BackgroundTracker()
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        e.o.a.l(this)
        globalContext = this
    }

    override fun onCreate() {
        super.onCreate()
        e.o.a.l(this)
        PrinterManager.getInstance().connect(this)
        initRealm()
        initLogger()
        initPush()
        JobManager.create(this).addJobCreator(LastSeenJobCreator())
        registerActivityLifecycleCallbacks(backgroundTracker)
    }

    private fun initRealm() {
        Realm.init(this)
        // When the stored schema no longer matches the model, the database file is deleted and
        // recreated instead of migrated, so local data does not survive such a change.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().apply {
            schemaVersion(12)
            deleteRealmIfMigrationNeeded()
        }.build())
    }

    private fun initLogger() {
        Logger.addLogAdapter(LogAdapter(PrettyFormatStrategy.newBuilder().apply {
            showThreadInfo(false)
            logStrategy(NumberedLogPrinter())
            methodCount(3)
            tag("App_Log")

        }.build()))
    }

    class LogAdapter(prettyStrategy: PrettyFormatStrategy) : AndroidLogAdapter(prettyStrategy) {
        /**
         * Returns false for every priority and tag, so Logger drops each message routed through
         * this adapter before it reaches NumberedLogPrinter.
         */
        override fun isLoggable(priority: Int, tag: String?): Boolean {
            return false
        }
    }

    private fun initPush() {
        PushManager.setConfiguration(this, ChefSessionProvider())
        PushManager.setLogEnabled(false)
        PushManager.init(this, "YOUR_PUSH_APP_ID")
        PushManager.setPushReceiver(FcmService())
    }

    /**
     * Pause writes true and resume writes false, so switching from activity A to B stores true at
     * A's pause and then false at B's resume.
     */
    class BackgroundTracker : ActivityCallbacks() {
        override fun onActivityPaused(activity: Activity) {
            saveAppBackgroundStateToDB(true)
        }

        override fun onActivityResumed(activity: Activity) {
            saveAppBackgroundStateToDB(false)
        }
    }
}
