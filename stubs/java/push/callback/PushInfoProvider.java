// Stand-in for the push library's push.callback.PushInfoProvider, written from the app's calls
// (app/push/ChefSessionProvider.kt implements it), because the push library is not served here.
// Gives the library the signed-in session, or null when nobody is signed in.
package push.callback;

import android.content.Context;

import push.PushInfo;

public interface PushInfoProvider {

    PushInfo getPushInfo(Context context);
}
