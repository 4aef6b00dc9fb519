package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Which holder class and layout shows which message. Text messages use the text configs; a message
 * for which a registered ContentChecker answers true uses that content type's holders instead
 * (the first registration that matches wins). The view type is the content type number (or
 * MessageType.VIEW_TYPE_TEXT_MESSAGE), negated for outgoing messages; day headers use
 * MessageType.VIEW_TYPE_DATE_HEADER.
 * <p>
 * Holders find their views by these ids in the layouts the app passes: bubble, messageText,
 * messageTime, messageUserAvatar, messageSaved, image, loadingView, failView, statusLayout. Any of
 * them may be missing from a layout; the field is then null.
 */
public class MessageHolders {

    private HolderConfig incomingTextConfig;
    private HolderConfig outcomingTextConfig;
    private final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder,
                                                @LayoutRes int layout, Object payload) {
        incomingTextConfig = new HolderConfig(holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder,
                                                 @LayoutRes int layout) {
        outcomingTextConfig = new HolderConfig(holder, layout, null);
        return this;
    }

    public <TYPE extends IMessage> MessageHolders registerContentType(int type,
                                                                      Class<? extends BaseMessageViewHolder<TYPE>> incomingHolder,
                                                                      @LayoutRes int incomingLayout,
                                                                      Class<? extends BaseMessageViewHolder<TYPE>> outcomingHolder,
                                                                      @LayoutRes int outcomingLayout,
                                                                      ContentChecker<TYPE> contentChecker) {
        contentTypes.add(new ContentTypeConfig(type,
                new HolderConfig(incomingHolder, incomingLayout, null),
                new HolderConfig(outcomingHolder, outcomingLayout, null),
                contentChecker));
        return this;
    }

    @SuppressWarnings("unchecked")
    int getViewType(Object item) {
        if (item instanceof Date) {
            return MessageType.VIEW_TYPE_DATE_HEADER;
        }
        IMessage message = (IMessage) item;
        int type = MessageType.VIEW_TYPE_TEXT_MESSAGE;
        for (ContentTypeConfig config : contentTypes) {
            if (config.checker.hasContentFor(message, config.type)) {
                type = config.type;
                break;
            }
        }
        return message.isOutgoing() ? -type : type;
    }

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MessageType.VIEW_TYPE_DATE_HEADER) {
            return new DateHeaderViewHolder(parent);
        }
        boolean outgoing = viewType < 0;
        int type = Math.abs(viewType);
        HolderConfig config = null;
        if (type == MessageType.VIEW_TYPE_TEXT_MESSAGE) {
            config = outgoing ? outcomingTextConfig : incomingTextConfig;
        } else {
            for (ContentTypeConfig contentType : contentTypes) {
                if (contentType.type == type) {
                    config = outgoing ? contentType.outcoming : contentType.incoming;
                    break;
                }
            }
        }
        if (config == null) {
            throw new IllegalStateException("No holder configured for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        return config.newHolder(view);
    }

    /**
     * Gives a row for a date header: a centred grey label built in code.
     */
    static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        DateHeaderViewHolder(ViewGroup parent) {
            super(new TextView(parent.getContext()));
            label = (TextView) itemView;
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    parent.getResources().getDisplayMetrics());
            label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, padding, padding, padding);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setTextColor(Color.parseColor("#999999"));
        }

        void bind(Date date) {
            if (DateFormatter.isSameDay(date, new Date())) {
                label.setText("今天");
            } else if (DateFormatter.isYesterday(date)) {
                label.setText("昨天");
            } else {
                label.setText(new SimpleDateFormat("yyyy年MM月d号", Locale.getDefault()).format(date));
            }
        }
    }

    /**
     * Says whether a message has the content of a registered type.
     */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, int type);
    }

    /**
     * Base of every message holder. The adapter sets messagesListAdapter and currentPosition (the
     * row's index in MessagesListAdapter.getAllItems()) before each onBind, then calls
     * updateMessageType with the row's place in its run of bubbles.
     */
    public static abstract class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        /**
         * Place of a bubble in a run of consecutive messages from one sender, top to bottom on
         * screen; SINGLE when it has no such neighbour.
         */
        public enum MessagePositionType {
            SINGLE, TOP, MIDDLE, BOTTOM
        }

        protected MessagesListAdapter<MESSAGE> messagesListAdapter;
        protected int currentPosition;
        protected ImageLoader imageLoader;
        protected Object payload;
        protected TextView time;
        protected ImageView userAvatar;
        protected View savedView;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
            time = findView(itemView, "messageTime");
            userAvatar = findView(itemView, "messageUserAvatar");
            savedView = findView(itemView, "messageSaved");
        }

        /**
         * position is the row's Integer index, payload the holder's payload from MessageHolders.
         * Fills the optional time, avatar and saved mark.
         */
        public void onBind(MESSAGE message, Object position, Object payload) {
            if (time != null && message.getCreatedAt() != null) {
                time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
            }
            if (userAvatar != null) {
                messagesListAdapter.bindAvatar(message, userAvatar);
            }
            if (savedView != null) {
                savedView.setVisibility(message.statusSaved() ? View.VISIBLE : View.GONE);
            }
        }

        public void updateMessageType(MessagePositionType messagePositionType) {
        }
    }

    /**
     * Incoming text bubble: bubble and messageText.
     */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected View bubble;
        protected TextView text;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = findView(itemView, "bubble");
            text = findView(itemView, "messageText");
        }

        @Override
        public void onBind(MESSAGE message, Object position, Object payload) {
            super.onBind(message, position, payload);
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    /**
     * Outgoing holder base: the send-status views (a loading indicator, a fail/resend view and
     * the area holding them). Their state is set by the app's holders.
     */
    public static abstract class BaseOutcomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public View loadingView;
        public View failView;
        public View statusLayout;

        public BaseOutcomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            loadingView = findView(itemView, "loadingView");
            failView = findView(itemView, "failView");
            statusLayout = findView(itemView, "statusLayout");
        }
    }

    /**
     * Outgoing text bubble: bubble and messageText plus the send-status views.
     */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseOutcomingMessageViewHolder<MESSAGE> {
        protected View bubble;
        protected TextView text;

        public OutcomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = findView(itemView, "bubble");
            text = findView(itemView, "messageText");
        }

        @Override
        public void onBind(MESSAGE message, Object position, Object payload) {
            super.onBind(message, position, payload);
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    /**
     * Incoming single picture: image, loaded through the adapter's ImageLoader.
     */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        protected ImageView image;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = findView(itemView, "image");
        }

        @Override
        public void onBind(MESSAGE message, Object position, Object payload) {
            super.onBind(message, position, payload);
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl(), payload);
            }
        }
    }

    /**
     * The holders live in a library package without R of its own, so views are found by their id
     * name in the app's resources.
     */
    static <T extends View> T findView(View itemView, String idName) {
        int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
        return id == 0 ? null : itemView.findViewById(id);
    }

    private static class HolderConfig {
        final Class<? extends BaseMessageViewHolder<?>> holder;
        final int layout;
        final Object payload;

        HolderConfig(Class<? extends BaseMessageViewHolder<?>> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }

        BaseMessageViewHolder<?> newHolder(View view) {
            try {
                try {
                    Constructor<? extends BaseMessageViewHolder<?>> constructor = holder.getDeclaredConstructor(View.class, Object.class);
                    constructor.setAccessible(true);
                    return constructor.newInstance(view, payload);
                } catch (NoSuchMethodException e) {
                    Constructor<? extends BaseMessageViewHolder<?>> constructor = holder.getDeclaredConstructor(View.class);
                    constructor.setAccessible(true);
                    return constructor.newInstance(view);
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Cannot create " + holder.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + holder.getName(), e);
            }
        }
    }

    private static class ContentTypeConfig {
        final int type;
        final HolderConfig incoming;
        final HolderConfig outcoming;
        @SuppressWarnings("rawtypes")
        final ContentChecker checker;

        ContentTypeConfig(int type, HolderConfig incoming, HolderConfig outcoming, ContentChecker<?> checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }
}
