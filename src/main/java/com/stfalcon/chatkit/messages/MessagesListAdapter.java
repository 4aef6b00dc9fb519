package com.stfalcon.chatkit.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adapter of a MessagesList. Rows run newest first (index 0 is the newest message, shown at the
 * bottom): messages, each day's run followed by its date header (a Date item, shown above it).
 * addToStart adds newer messages, addToEnd pages in older ones; messages are matched by getId().
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Wrapper<?>> items = new ArrayList<>();
    /**
     * The current user's id as the app passes it; this fork takes a message's side from
     * IMessage.isOutgoing() instead.
     */
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private boolean showAvatar = true;
    private int selectedCount;

    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnImagesClickListener onImagesClickListener;
    private MessageAvatarProvider<MESSAGE> messageAvatarProvider;
    private OnVideoClickListener onVideoClickListener;
    private OnMessageReSenderListener onMessageReSenderListener;
    private OnGiftReSenderListener onGiftReSenderListener;
    private OnTextMessageClickListener<MESSAGE> onTextMessageClickListener;
    private OnSendGiftMessageClickListenerListener<MESSAGE> onSendGiftMessageClickListener;
    private OnMessageAddInterface<MESSAGE> onMessageAddInterface;
    private OnAvatarClickListener<MESSAGE> onAvatarClickListener;
    private OnLongPressListener onLongPressListener;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /*
     * RecyclerView.Adapter
     */

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = holders.createViewHolder(parent, viewType);
        if (holder instanceof MessageHolders.BaseMessageViewHolder) {
            MessageHolders.BaseMessageViewHolder<MESSAGE> messageHolder = (MessageHolders.BaseMessageViewHolder<MESSAGE>) holder;
            messageHolder.messagesListAdapter = this;
            messageHolder.imageLoader = imageLoader;
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Wrapper<?> wrapper = items.get(position);
        if (holder instanceof MessageHolders.DateHeaderViewHolder) {
            ((MessageHolders.DateHeaderViewHolder) holder).bind((Date) wrapper.item);
            return;
        }
        MessageHolders.BaseMessageViewHolder<MESSAGE> messageHolder = (MessageHolders.BaseMessageViewHolder<MESSAGE>) holder;
        messageHolder.currentPosition = position;
        messageHolder.itemView.setSelected(wrapper.isSelected);
        messageHolder.onBind((MESSAGE) wrapper.item, position, messageHolder.payload);
        messageHolder.updateMessageType(getPositionType(position));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /*
     * Data
     */

    /**
     * Adds a newer message at the bottom. With replace, a message with the same id already in the
     * list (a resend) is taken out first.
     */
    public void addToStart(MESSAGE message, boolean scroll, boolean replace) {
        if (replace) {
            int index = indexOf(message.getId());
            if (index >= 0) {
                removeAt(index);
            }
        }
        int inserted = insertAtStart(message);
        notifyItemRangeInserted(0, inserted);
        if (inserted == 1 && items.size() > 1) {
            notifyItemChanged(1);
        }
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        notifyMessagesAdded(Collections.singletonList(message));
    }

    /**
     * Adds newer messages, given oldest first: each goes to the bottom in turn. With replace,
     * messages already in the list (same id) are moved rather than repeated.
     */
    public void addToStart(List<MESSAGE> messages, boolean scroll, boolean replace) {
        for (MESSAGE message : messages) {
            if (replace) {
                int index = indexOf(message.getId());
                if (index >= 0) {
                    removeSilently(index);
                }
            }
            insertAtStart(message);
        }
        notifyDataSetChanged();
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        notifyMessagesAdded(messages);
    }

    /**
     * Adds older messages at the top, given newest first (or oldest first with reverse). Messages
     * already in the list are skipped.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> added = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(added);
        }
        for (int i = added.size() - 1; i >= 0; i--) {
            if (indexOf(added.get(i).getId()) >= 0) {
                added.remove(i);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        for (MESSAGE message : added) {
            int last = items.size() - 1;
            if (last >= 0 && items.get(last).item instanceof Date
                    && DateFormatter.isSameDay((Date) items.get(last).item, message.getCreatedAt())) {
                items.add(last, new Wrapper<>(message));
            } else {
                items.add(new Wrapper<>(message));
                items.add(new Wrapper<>(message.getCreatedAt()));
            }
        }
        notifyDataSetChanged();
        notifyMessagesAdded(added);
    }

    /**
     * Puts message right below anchor (e.g. a translation under its original).
     */
    public void addNextTo(MESSAGE message, MESSAGE anchor) {
        int index = indexOf(anchor.getId());
        if (index < 0) {
            return;
        }
        items.add(index, new Wrapper<>(message));
        notifyItemInserted(index);
        notifyItemChanged(index + 1);
        if (index > 0) {
            notifyItemChanged(index - 1);
        }
        notifyMessagesAdded(Collections.singletonList(message));
    }

    /**
     * Shows the given object in place of the listed message with its id.
     */
    @SuppressWarnings("unchecked")
    public void update(MESSAGE message) {
        int index = indexOf(message.getId());
        if (index >= 0) {
            ((Wrapper<MESSAGE>) items.get(index)).item = message;
            notifyItemChanged(index);
        }
    }

    /**
     * Takes out the listed message with this message's id, and its date header if it was the
     * day's only message.
     */
    public void delete(MESSAGE message) {
        int index = indexOf(message.getId());
        if (index >= 0) {
            removeAt(index);
        }
    }

    public List<Wrapper<?>> getAllItems() {
        return items;
    }

    /**
     * The oldest message in the list (the top one), or null.
     */
    @SuppressWarnings("unchecked")
    public MESSAGE getLastRealMessage() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).item instanceof IMessage) {
                return (MESSAGE) items.get(i).item;
            }
        }
        return null;
    }

    /**
     * The newest message in the list (the bottom one), or null.
     */
    @SuppressWarnings("unchecked")
    public MESSAGE getFirstRealMessage() {
        for (Wrapper<?> wrapper : items) {
            if (wrapper.item instanceof IMessage) {
                return (MESSAGE) wrapper.item;
            }
        }
        return null;
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i).item;
            if (item instanceof IMessage && ((IMessage) item).getId() != null && ((IMessage) item).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the number of rows added: 1, or 2 when the message starts a new day.
     */
    private int insertAtStart(MESSAGE message) {
        boolean sameDay = !items.isEmpty() && items.get(0).item instanceof IMessage
                && DateFormatter.isSameDay(((IMessage) items.get(0).item).getCreatedAt(), message.getCreatedAt());
        if (!sameDay) {
            items.add(0, new Wrapper<>(message.getCreatedAt()));
        }
        items.add(0, new Wrapper<>(message));
        return sameDay ? 1 : 2;
    }

    /**
     * Removes row index and, if that leaves a date header with no message of its day, the header.
     * Returns the number of rows removed.
     */
    private int removeSilently(int index) {
        if (items.get(index).isSelected) {
            selectedCount--;
        }
        items.remove(index);
        boolean newerIsOtherDay = index == 0 || items.get(index - 1).item instanceof Date;
        if (newerIsOtherDay && index < items.size() && items.get(index).item instanceof Date) {
            items.remove(index);
            return 2;
        }
        return 1;
    }

    private void removeAt(int index) {
        notifyItemRangeRemoved(index, removeSilently(index));
        if (index > 0) {
            notifyItemChanged(index - 1);
        }
        if (index < items.size()) {
            notifyItemChanged(index);
        }
    }

    /**
     * Bubble place of the message at position among its neighbours from the same sender; higher
     * positions are older and shown above.
     */
    private MessageHolders.BaseMessageViewHolder.MessagePositionType getPositionType(int position) {
        IMessage message = (IMessage) items.get(position).item;
        boolean above = position + 1 < items.size() && sameSender(message, items.get(position + 1).item);
        boolean below = position > 0 && sameSender(message, items.get(position - 1).item);
        if (above && below) {
            return MessageHolders.BaseMessageViewHolder.MessagePositionType.MIDDLE;
        } else if (above) {
            return MessageHolders.BaseMessageViewHolder.MessagePositionType.BOTTOM;
        } else if (below) {
            return MessageHolders.BaseMessageViewHolder.MessagePositionType.TOP;
        }
        return MessageHolders.BaseMessageViewHolder.MessagePositionType.SINGLE;
    }

    private static boolean sameSender(IMessage message, Object other) {
        return other instanceof IMessage
                && ((IMessage) other).isOutgoing() == message.isOutgoing()
                && ((IMessage) other).getMessageSenderID() == message.getMessageSenderID();
    }

    private void notifyMessagesAdded(List<MESSAGE> messages) {
        if (onMessageAddInterface != null) {
            onMessageAddInterface.onMessageAdd(messages);
        }
    }

    /*
     * Selection and paging
     */

    /**
     * A long press on a message the holders report toggles its selection when no
     * OnLongPressListener is set; the listener hears the selected count after each change.
     */
    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private void toggleSelection(int position) {
        Wrapper<?> wrapper = items.get(position);
        wrapper.isSelected = !wrapper.isSelected;
        selectedCount += wrapper.isSelected ? 1 : -1;
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(selectedCount);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called by MessagesList when the user scrolls up near the oldest row.
     */
    void requestLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /*
     * Settings and listeners
     */

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    void bindAvatar(final MESSAGE message, ImageView avatar) {
        if (!showAvatar) {
            avatar.setVisibility(View.GONE);
            avatar.setOnClickListener(null);
            return;
        }
        avatar.setVisibility(View.VISIBLE);
        if (messageAvatarProvider != null) {
            messageAvatarProvider.displayAvatar(message, avatar);
        }
        avatar.setOnClickListener(v -> {
            if (onAvatarClickListener != null) {
                onAvatarClickListener.onAvatarClick(v, message);
            }
        });
    }

    public void setOnImagesClickListener(OnImagesClickListener onImagesClickListener) {
        this.onImagesClickListener = onImagesClickListener;
    }

    public void setMessageAvatarProvider(MessageAvatarProvider<MESSAGE> messageAvatarProvider) {
        this.messageAvatarProvider = messageAvatarProvider;
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    public void setOnMessageReSenderListener(OnMessageReSenderListener onMessageReSenderListener) {
        this.onMessageReSenderListener = onMessageReSenderListener;
    }

    public void setOnGiftReSenderListener(OnGiftReSenderListener onGiftReSenderListener) {
        this.onGiftReSenderListener = onGiftReSenderListener;
    }

    public void setOnTextMessageClickListener(OnTextMessageClickListener<MESSAGE> onTextMessageClickListener) {
        this.onTextMessageClickListener = onTextMessageClickListener;
    }

    public void setOnSendGiftMessageClickListener(OnSendGiftMessageClickListenerListener<MESSAGE> listener) {
        this.onSendGiftMessageClickListener = listener;
    }

    public void setOnMessageAddInterface(OnMessageAddInterface<MESSAGE> onMessageAddInterface) {
        this.onMessageAddInterface = onMessageAddInterface;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    /*
     * Called by the holders
     */

    public void notifyLongPressListener(IMessage message, View view) {
        if (onLongPressListener != null) {
            onLongPressListener.onLongPressClick(view, message);
        } else if (selectionListener != null && indexOf(message.getId()) >= 0) {
            toggleSelection(indexOf(message.getId()));
        }
    }

    /**
     * The row of message now: rows shift when others are added or removed above them without
     * being bound again, so a holder's currentPosition may be stale.
     */
    private int positionOf(IMessage message, int boundPosition) {
        int index = indexOf(message.getId());
        return index >= 0 ? index : boundPosition;
    }

    public void notifyImagesClicked(IMessage message, View view, String url, int position, int subPosition) {
        if (onImagesClickListener != null) {
            onImagesClickListener.onMessageViewClick(view, message, url, positionOf(message, position), subPosition);
        }
    }

    public void notifyVideoClicked(IMessage message, View view, String url, int position, long duration) {
        if (onVideoClickListener != null) {
            onVideoClickListener.onMessageViewClick(view, message, url, positionOf(message, position), duration);
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyOnTextMessageClickListener(IMessage message) {
        if (onTextMessageClickListener != null) {
            onTextMessageClickListener.onMessageClick((MESSAGE) message, indexOf(message.getId()));
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyOnSendGiftMessageClickListener(IMessage message) {
        if (onSendGiftMessageClickListener != null) {
            onSendGiftMessageClickListener.onMessageClick((MESSAGE) message, indexOf(message.getId()));
        }
    }

    /**
     * The fail view of an outgoing message was tapped: resend it.
     */
    public void notifyImageReSender(IMessage message, View view) {
        if (onMessageReSenderListener != null) {
            onMessageReSenderListener.onMessageReSender(view, message);
        }
    }

    public void notifyGiftReSender(IMessage message, View view) {
        if (onGiftReSenderListener != null) {
            onGiftReSenderListener.onGiftReSender(view, message);
        }
    }

    /**
     * A row of getAllItems(): a message, or the Date of a day header.
     */
    public static class Wrapper<DATA> {
        public DATA item;
        public boolean isSelected;

        Wrapper(DATA item) {
            this.item = item;
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnImagesClickListener {
        void onMessageViewClick(View view, IMessage message, String currentImage, int position, int subPosition);
    }

    public interface MessageAvatarProvider<MESSAGE> {
        void displayAvatar(MESSAGE message, ImageView imageView);
    }

    public interface OnVideoClickListener {
        void onMessageViewClick(View view, IMessage message, String videoUrl, int position, long duration);
    }

    public interface OnMessageReSenderListener {
        void onMessageReSender(View view, IMessage message);
    }

    public interface OnGiftReSenderListener {
        void onGiftReSender(View view, IMessage message);
    }

    public interface OnTextMessageClickListener<MESSAGE> {
        void onMessageClick(MESSAGE message, int position);
    }

    public interface OnSendGiftMessageClickListenerListener<MESSAGE> {
        void onMessageClick(MESSAGE message, int position);
    }

    public interface OnMessageAddInterface<MESSAGE> {
        void onMessageAdd(List<MESSAGE> messages);
    }

    public interface OnAvatarClickListener<MESSAGE> {
        void onAvatarClick(View view, MESSAGE message);
    }

    public interface OnLongPressListener {
        void onLongPressClick(View view, IMessage message);
    }
}
