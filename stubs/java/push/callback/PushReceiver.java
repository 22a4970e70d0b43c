// Stand-in for the push library's push.callback.PushReceiver, written from the app's calls
// (service/FcmService.kt implements it), because the push library is not served here.
// PushManager calls it on the main thread: onToken with the device's push token, onMessage with
// one push message as an Intent whose extras are the message's data (e.g. "data" = the JSON).
package push.callback;

import android.content.Context;
import android.content.Intent;

public interface PushReceiver {

    void onToken(Context context, String token);

    void onMessage(Context context, Intent message);
}
