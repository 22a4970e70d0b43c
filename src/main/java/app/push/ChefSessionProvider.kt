/*
 * Gives the push library the current chef's session, read from the locally stored user profile.
 * With no saved profile it returns null. Otherwise the session id, pkid and mobile are passed as
 * text through toString, and fixed values fill the server, user type, app code and version.
 */
package app.push

import android.content.Context
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import push.PushInfo
import push.callback.PushInfoProvider
import push.model.AppCode
import push.model.ServerEnv
import push.model.UserType

class ChefSessionProvider : PushInfoProvider{
    override fun getPushInfo(context: Context): PushInfo? {
        val userProfile = getUserProfileFromDB()
        if (userProfile != null) {
            val builder = PushInfo.PushInfoBuilder()
            builder.setSessionId(userProfile.sessionId.toString())
            builder.setPkid(userProfile.pkid.toString())
            builder.setBaseUrl(ServerEnv.lookup("https://api.example/"))
            builder.setUserType(UserType.RESTAURANT_CHEF)
            builder.setMobile(userProfile.mobile.toString())
            builder.setAppVersion("6.9.93")
            builder.setVersionCode(93)
            builder.setAppCode(AppCode.ANDROID_CHEF)
            return builder.build()
        }
        return null
    }
}
