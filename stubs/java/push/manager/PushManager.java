// Stand-in for the push library's push.manager.PushManager, written from the app's calls
// (MyApplication, the chat screens, logout in app/ui/extensions/ActivityUtilsKt.kt), because the
// push library is not served here.
// It keeps the session provider and the receiver the app gives it, and hands the receiver each
// push message and token on the main thread: deliverMessage/deliverToken stand for the push
// service's messages and are called by a test or a person trying the app. delayed(tag, work) runs work
// on the main thread once the library is started (init), or at once if it already is;
// stopDelayed() drops work not yet run. There is no push server here, so nothing is registered
// with one and logout only drops the work not yet run.
package push.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import push.PushInfo;
import push.callback.PushInfoProvider;
import push.callback.PushReceiver;

public final class PushManager {

    private static final String TAG = "PushManager";

    private static Context context;
    private static PushInfoProvider pushInfoProvider;
    private static PushReceiver pushReceiver;
    private static boolean logEnabled;
    private static Handler handler;
    /** Work asked for before init, by tag (a later request under the same tag replaces it). */
    private static final Map<String, Runnable> pending = new LinkedHashMap<>();

    private PushManager() {
    }

    public static void setConfiguration(Context context, PushInfoProvider provider) {
        PushManager.context = context.getApplicationContext();
        pushInfoProvider = provider;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void init(Context context, String appId) {
        PushManager.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        if (logEnabled && pushInfoProvider != null) {
            PushInfo info = pushInfoProvider.getPushInfo(PushManager.context);
            Log.d(TAG, "init " + appId + ": " + (info == null ? "no session" : info));
        }
        for (Runnable work : pending.values()) handler.post(work);
        pending.clear();
    }

    public static void setPushReceiver(PushReceiver receiver) {
        pushReceiver = receiver;
    }

    /** Runs work on the main thread once the library is started; tag names the caller. */
    public static synchronized void delayed(String tag, Runnable work) {
        if (logEnabled) Log.d(TAG, "delayed: " + tag);
        if (handler == null) pending.put(tag, work);
        else handler.post(work);
    }

    /** Drops the work given to delayed that has not run yet. */
    public static synchronized void stopDelayed() {
        pending.clear();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public static void logout() {
        if (logEnabled) Log.d(TAG, "logout");
        stopDelayed();
    }

    /** Hands one push message (its data, as the Intent's string extras) to the receiver. */
    public static void deliverMessage(Map<String, String> data) {
        final Intent message = new Intent();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pushReceiver != null) pushReceiver.onMessage(context, message);
        });
    }

    /** Hands the device's push token to the receiver. */
    public static void deliverToken(final String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pushReceiver != null) pushReceiver.onToken(context, token);
        });
    }
}
