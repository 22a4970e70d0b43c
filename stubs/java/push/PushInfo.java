// Stand-in for the push library's push.PushInfo and its PushInfoBuilder, written from the app's
// calls (app/push/ChefSessionProvider.kt), because the push library is not served here.
// The session the app hands the library: who is signed in, to which server, from which app.
package push;

import push.model.AppCode;
import push.model.ServerEnv;
import push.model.UserType;

public final class PushInfo {

    private final String description;

    private PushInfo(PushInfoBuilder b) {
        description = "PushInfo{pkid=" + b.pkid + ", sessionId=" + b.sessionId + ", server=" + b.baseUrl
                + ", userType=" + b.userType + ", mobile=" + b.mobile + ", app=" + b.appCode + " "
                + b.appVersion + " (" + b.versionCode + ")}";
    }

    @Override
    public String toString() {
        return description;
    }

    public static final class PushInfoBuilder {
        private String sessionId;
        private String pkid;
        private ServerEnv baseUrl;
        private UserType userType;
        private String mobile;
        private String appVersion;
        private int versionCode;
        private AppCode appCode;

        public PushInfoBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public PushInfoBuilder setPkid(String pkid) {
            this.pkid = pkid;
            return this;
        }

        public PushInfoBuilder setBaseUrl(ServerEnv baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public PushInfoBuilder setUserType(UserType userType) {
            this.userType = userType;
            return this;
        }

        public PushInfoBuilder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public PushInfoBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public PushInfoBuilder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public PushInfoBuilder setAppCode(AppCode appCode) {
            this.appCode = appCode;
            return this;
        }

        public PushInfo build() {
            return new PushInfo(this);
        }
    }
}
