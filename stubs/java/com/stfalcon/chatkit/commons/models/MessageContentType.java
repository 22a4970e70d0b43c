// Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.MessageContentType, written from the
// app's calls (model/Message.kt implements it and its Image), because ChatKit is not served here.
// A message that is a MessageContentType can be shown by a holder registered with
// MessageHolders.registerContentType; an Image with a url is shown as a picture.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        String getImageUrl();
    }
}
