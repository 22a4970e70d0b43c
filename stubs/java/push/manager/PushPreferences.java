// Stand-in for the push library's push.manager.PushPreferences, written from the app's calls
// (app/util/JsonUtilsKt.kt only constructs it and reads nothing from it), because the push
// library is not served here.
package push.manager;

import android.content.Context;

public class PushPreferences {

    public PushPreferences(Context context) {
    }
}
