// Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.IUser, written from the app's calls
// (model/Message.kt implements it), because ChatKit is not served here.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
