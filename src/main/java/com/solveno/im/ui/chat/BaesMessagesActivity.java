/*
 * Abstract base of the chat screen. Subclasses supply onLoadMore and work with the protected
 * adapter and image loader. The swipe-back layout is created in onCreate but attached only in
 * onPostCreate, after the subclass has set its content, because attaching moves the decor view's
 * first child into the layout. Touch handling is split in two. onInterceptTouchEvent decides
 * whether a gesture is an edge drag. Once it is, onTouchEvent moves the content and, on release,
 * either finishes the activity or moves the content back.
 */
package com.solveno.im.ui.chat;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.solveno.im.data.model.Message;
import com.solveno.im.ui.BaseActivity;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * Base of the chat screen: holds the message adapter and its image loader, and lets the whole
 * screen be dragged right to close it (swipe back).
 */
public abstract class BaesMessagesActivity extends BaseActivity implements MessagesListAdapter.OnLoadMoreListener,
        MessagesListAdapter.SelectionListener {

    protected MessagesListAdapter<Message> messagesAdapter;

    protected ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload) {
            // Loads by url alone. The payload argument is ignored.
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    };

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the subclass's onCreate body runs, so the subclass can already adjust it
        // through getSwipeBackLayout.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate follows onCreate, so the subclass's content view is in the decor view by
        // the time attach moves it.
        swipeBackLayout.attach();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public abstract void onLoadMore();

    /** Selecting messages changes what the options menu offers. */
    @Override
    public void onSelectionChanged(int count) {
        // Makes the options menu be prepared again for the new selection count.
        invalidateOptionsMenu();
    }

    /**
     * Wraps the activity content. A horizontal drag that starts within edgeSize of the tracked
     * edge moves the content along; letting go past a third of the width closes the activity,
     * otherwise the content springs back.
     */
    public static class SwipeBackLayout extends FrameLayout {
        /**
         * Bit flags, combinable with OR: EDGE_LEFT | EDGE_RIGHT (3) tracks both edges.
         */
        public static final int EDGE_LEFT = 1;
        public static final int EDGE_RIGHT = 1 << 1;

        private final BaesMessagesActivity activity;
        private int edgeFlags = EDGE_LEFT;
        private int edgeSize;
        private View content;
        private float downX;
        private boolean dragging;

        public SwipeBackLayout(BaesMessagesActivity activity) {
            super(activity);
            this.activity = activity;
            // 20 dp in pixels. For example, density 3 gives 60 px.
            edgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
        }

        public void setEdgeTrackingEnabled(int edgeFlags) {
            this.edgeFlags = edgeFlags;
        }

        public void setEdgeSize(int size) {
            this.edgeSize = size;
        }

        void attach() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // Does nothing if the decor view is empty or this layout already has a parent, so a
            // second call changes nothing.
            if (decor.getChildCount() == 0 || getParent() != null) {
                return;
            }
            // The decor view's first child is moved into this layout, and this layout takes its
            // place at full size. Translating that child then moves the whole screen.
            content = decor.getChildAt(0);
            decor.removeView(content);
            addView(content);
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private boolean startsAtEdge(float x) {
            // For example, with width 1080 and edgeSize 60, a drag counts from the left edge when
            // x <= 60 and from the right edge when x >= 1020.
            boolean left = (edgeFlags & EDGE_LEFT) != 0 && x <= edgeSize;
            boolean right = (edgeFlags & EDGE_RIGHT) != 0 && x >= getWidth() - edgeSize;
            return left || right;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // A new gesture resets the drag state and returns false, so the children still receive
            // the down event.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && startsAtEdge(downX)
                    && Math.abs(ev.getX() - downX) > 24 * getResources().getDisplayMetrics().density) {
                // The drag is taken over only after more than 24 dp of horizontal movement in
                // either direction. From then on interception returns true and the rest of the
                // gesture goes to onTouchEvent.
                dragging = true;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging || content == null) {
                return super.onTouchEvent(ev);
            }
            // Clamped at 0, so movement to the left never shifts the content or closes the screen.
            // With width 1080 the limit is 360: a release at dx 400 finishes the activity, and a
            // release at 300 moves the content back.
            float dx = Math.max(0, ev.getX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset so the next gesture has to pass the edge test again.
                    dragging = false;
                    if (dx > getWidth() / 3f) {
                        activity.finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    break;
            }
            // Consumes every event of the drag so the gesture keeps arriving here.
            return true;
        }
    }
}
