// Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessageInput, written from the app's calls
// (the chat screens set an input listener and an attachments listener), because ChatKit is not
// served here.
// A row of an attachment button, a text field
// and a send button. Send hands the typed text to the input listener and clears the field when
// the listener returns true. The attachment button shows once an attachments listener is set.
// The buttons' views are built in code with the platform's own icons.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    private final EditText input;
    private final ImageButton attachmentButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        attachmentButton = new ImageButton(context);
        attachmentButton.setImageResource(android.R.drawable.ic_input_add);
        attachmentButton.setContentDescription("Attach");
        attachmentButton.setVisibility(GONE);
        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setMaxLines(4);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageButton sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setContentDescription("Send");
        sendButton.setOnClickListener(v -> {
            // Empty text is submitted too, unlike ChatKit, which keeps its send button disabled
            // while the field is empty.
            if (inputListener != null && inputListener.onSubmit(input.getText())) {
                input.setText("");
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
        // The button shows here once a listener is set, unlike ChatKit, where the layout's
        // showAttachmentButton attribute decides whether it shows.
        attachmentButton.setVisibility(attachmentsListener == null ? GONE : VISIBLE);
    }

    public interface InputListener {
        /** Returns true when the input was accepted, which clears the field. */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}
