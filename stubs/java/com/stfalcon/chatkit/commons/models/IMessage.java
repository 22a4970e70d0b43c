// Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.IMessage, written from the app's calls
// (model/Message.kt implements it), because ChatKit is not served here.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
