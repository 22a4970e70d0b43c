// Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessagesList, written from the app's calls
// (the chat layouts hold one; the screens call setAdapter), because ChatKit is not served here.
// A RecyclerView laid out bottom-up (newest message at the bottom) that asks the adapter's
// load-more listener for older messages when scrolled within a few rows of the oldest one.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessagesList extends RecyclerView {

    private static final int LOAD_MORE_THRESHOLD = 5;

    public MessagesList(Context context, AttributeSet attrs) {
        // Styling attributes of the layout are not read here, unlike ChatKit's MessagesList, which
        // parses them into the style its built-in holders use.
        super(context, attrs);
    }

    public <MESSAGE extends IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            private int page;
            private int totalAtLastLoad;
            private boolean loading;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                MessagesListAdapter.OnLoadMoreListener listener = adapter.getLoadMoreListener();
                int total = layoutManager.getItemCount();
                // a load is over once it (or a new message) has grown the list
                if (loading && total > totalAtLastLoad) loading = false;
                if (listener != null && !loading && total > 0
                        && layoutManager.findLastVisibleItemPosition() >= total - 1 - LOAD_MORE_THRESHOLD) {
                    loading = true;
                    totalAtLastLoad = total;
                    listener.onLoadMore(++page, total);
                }
            }
        });
        super.setAdapter(adapter);
    }
}
