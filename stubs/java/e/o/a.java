// Stand-in for an outside library's class that the app calls only as e.o.a.l(context), an
// obfuscated name whose library could not be identified (not served, so it cannot be had here).
// Written from the app's calls: MyApplication passes itself from attachBaseContext and again from
// onCreate, so l is a one-time install that keeps the first context and ignores repeats.
package e.o;

import android.content.Context;

public final class a {
    private static Context installed;

    private a() {}

    public static synchronized void l(Context context) {
        if (installed == null) {
            installed = context;
        }
    }
}
