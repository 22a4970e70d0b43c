// Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessageHolders, written from the app's calls
// (the chat screens register the voice content type; app.viewholder's audio holders extend
// BaseMessageViewHolder), because ChatKit is not served here.
// It decides how a message is shown: a registered content type whose checker accepts the message,
// else a picture when the message is an Image with a url, else a text bubble; incoming on the
// left, outgoing (the author is the adapter's sender id) on the right. The built-in bubbles are
// made in code; a registered type is inflated from its layout and its holder class is made
// through a public (View, Object payload) constructor.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageHolders {

    // outgoing messages use the negative of these view types
    private static final int VIEW_TYPE_TEXT = 1;
    private static final int VIEW_TYPE_IMAGE = 2;
    private static final int VIEW_TYPE_CONTENT = 100;

    static final String TAG_TEXT = "messageText";
    static final String TAG_TIME = "messageTime";
    static final String TAG_IMAGE = "image";

    private final List<ContentType> contentTypes = new ArrayList<>();

    public MessageHolders registerContentType(
            byte type,
            Class<? extends BaseMessageViewHolder<?>> incomingHolder, @LayoutRes int incomingLayout,
            Class<? extends BaseMessageViewHolder<?>> outcomingHolder, @LayoutRes int outcomingLayout,
            ContentChecker<?> contentChecker) {
        contentTypes.add(new ContentType(type, incomingHolder, incomingLayout, outcomingHolder,
                outcomingLayout, contentChecker));
        return this;
    }

    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        int viewType = VIEW_TYPE_TEXT;
        boolean custom = false;
        if (message instanceof MessageContentType) {
            for (int i = 0; i < contentTypes.size(); i++) {
                ContentType contentType = contentTypes.get(i);
                if (((ContentChecker<IMessage>) contentType.checker).hasContentFor(message, contentType.type)) {
                    viewType = VIEW_TYPE_CONTENT + i;
                    custom = true;
                    break;
                }
            }
        }
        if (!custom && message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null) {
            viewType = VIEW_TYPE_IMAGE;
        }
        boolean outgoing = senderId.equals(message.getUser().getId());
        return outgoing ? -viewType : viewType;
    }

    BaseMessageViewHolder<?> createViewHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        boolean outgoing = viewType < 0;
        int type = Math.abs(viewType);
        Context context = parent.getContext();
        if (type >= VIEW_TYPE_CONTENT) {
            ContentType contentType = contentTypes.get(type - VIEW_TYPE_CONTENT);
            View view = LayoutInflater.from(context).inflate(
                    outgoing ? contentType.outcomingLayout : contentType.incomingLayout, parent, false);
            Class<? extends BaseMessageViewHolder<?>> holderClass =
                    outgoing ? contentType.outcomingHolder : contentType.incomingHolder;
            try {
                return holderClass.getConstructor(View.class, Object.class).newInstance(view, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(holderClass.getName()
                        + " needs a public constructor (View, Object payload)", e);
            }
        }
        if (type == VIEW_TYPE_IMAGE) {
            return new ImageMessageViewHolder(buildBubble(context, outgoing, true), imageLoader);
        }
        View view = buildBubble(context, outgoing, false);
        return new TextMessageViewHolder<>(view);
    }

    /** A row holding one bubble: a text (or a picture) above its time. */
    private static View buildBubble(Context context, boolean outgoing, boolean image) {
        // Incoming rows here hold no avatar, unlike ChatKit's incoming holders, which load the
        // author's avatar through the ImageLoader into an image beside the bubble.
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(dp(context, 8), dp(context, 4), dp(context, 8), dp(context, 4));

        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 6));
        GradientDrawable background = new GradientDrawable();
        background.setColor(outgoing ? Color.parseColor("#1E88E5") : Color.parseColor("#EEEEEE"));
        background.setCornerRadius(dp(context, 12));
        bubble.setBackground(background);
        row.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, outgoing ? Gravity.END : Gravity.START));

        if (image) {
            ImageView picture = new ImageView(context);
            picture.setTag(TAG_IMAGE);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bubble.addView(picture, new LinearLayout.LayoutParams(dp(context, 200), dp(context, 150)));
        } else {
            TextView text = new TextView(context);
            text.setTag(TAG_TEXT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(outgoing ? Color.WHITE : Color.parseColor("#212121"));
            text.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
            bubble.addView(text);
        }

        TextView time = new TextView(context);
        time.setTag(TAG_TIME);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        time.setTextColor(outgoing ? Color.parseColor("#E3F2FD") : Color.parseColor("#616161"));
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.gravity = Gravity.END;
        bubble.addView(time, timeParams);
        return row;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    static void bindText(View itemView, IMessage message) {
        TextView text = itemView.findViewWithTag(TAG_TEXT);
        if (text != null) text.setText(message.getText());
        bindTime(itemView, message);
    }

    static void bindTime(View itemView, IMessage message) {
        TextView time = itemView.findViewWithTag(TAG_TIME);
        if (time != null) {
            time.setText(message.getCreatedAt() == null ? ""
                    : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
        }
    }

    /** Tells whether a message is of a registered content type. */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    /** Base of every message holder; a registered type's holder needs a public (View, Object) constructor. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);
    }

    /** Shows the text and time of a message. */
    private static class TextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        TextMessageViewHolder(View itemView) {
            super(itemView, null);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindText(itemView, message);
        }
    }

    static class ImageMessageViewHolder extends BaseMessageViewHolder<MessageContentType.Image> {

        private final ImageLoader imageLoader;

        ImageMessageViewHolder(View itemView, ImageLoader imageLoader) {
            super(itemView, null);
            this.imageLoader = imageLoader;
        }

        @Override
        public void onBind(MessageContentType.Image message) {
            ImageView picture = itemView.findViewWithTag(TAG_IMAGE);
            imageLoader.loadImage(picture, message.getImageUrl(), null);
            bindTime(itemView, message);
        }
    }

    private static final class ContentType {
        final byte type;
        final Class<? extends BaseMessageViewHolder<?>> incomingHolder;
        final int incomingLayout;
        final Class<? extends BaseMessageViewHolder<?>> outcomingHolder;
        final int outcomingLayout;
        final ContentChecker<?> checker;

        ContentType(byte type, Class<? extends BaseMessageViewHolder<?>> incomingHolder, int incomingLayout,
                    Class<? extends BaseMessageViewHolder<?>> outcomingHolder, int outcomingLayout,
                    ContentChecker<?> checker) {
            this.type = type;
            this.incomingHolder = incomingHolder;
            this.incomingLayout = incomingLayout;
            this.outcomingHolder = outcomingHolder;
            this.outcomingLayout = outcomingLayout;
            this.checker = checker;
        }
    }
}
