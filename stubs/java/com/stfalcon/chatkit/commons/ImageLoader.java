// Stand-in for ChatKit's com.stfalcon.chatkit.commons.ImageLoader, written from the app's calls
// (the chat screens pass a Glide loader to MessagesListAdapter), because ChatKit is not served here.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
