package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * The message list: newest message at the bottom (position 0), older ones above. Scrolling up
 * to within a few rows of the oldest one asks the adapter's OnLoadMoreListener for more.
 */
public class MessagesList extends RecyclerView {

    /**
     * How many rows before the oldest one the next page is asked for.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    public MessagesList(@NonNull Context context) {
        this(context, null);
    }

    public MessagesList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));
    }

    public MessagesList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));
    }

    public <MESSAGE extends IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // With the reversed layout, a negative dy moves towards older rows.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (dy < 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1 - LOAD_MORE_THRESHOLD) {
                    adapter.requestLoadMore();
                }
            }
        });
        super.setAdapter(adapter);
    }
}
