// Stand-in for the push library's push.model.AppCode, written from the app's calls
// (ChefSessionProvider), because the push library is not served here.
package push.model;

public enum AppCode {
    ANDROID_CHEF
}
