/*
 * Shows a vertical strip of square avatar items as a window of at most maxViewCount entries from
 * the list given to setupData, and turns a one-finger drag along the strip into a selection. Each
 * down or move maps the finger's Y to a slot, and touching the first or last visible slot slides
 * the window by one entry and rebuilds the children, so the strip scrolls while the finger rests
 * at an edge. Absolute indices go to OnDockListener as they change, and a sideways move of more
 * than 15dp before up or cancel reports a chat to open. setupData must run before any touch,
 * because the touch path reads the list and the item size.
 */
package com.solveno.im.ui.dock;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solveno.im.R;
import com.solveno.im.ui.chat.GroupManager;
import com.solveno.im.utils.Utils;

import java.util.List;

public class DockLayoutV2 extends LinearLayout implements View.OnTouchListener {
    List<DockImages> imageUrls;
    public static class  DockImages{
        public DockImages(List<String> images) {
            this.images = images;
        }

        public List<String> images;
    }
    int MAX_VIEW_COUNT_ONE_PAGE =8 ;

    /**
     * Inclusive bounds of the visible window, so the child count is end - start + 1 and the child
     * in slot s shows imageUrls.get(start + s).
     */
    int currentViewStartIndex = 0;
    int currentViewEndIndex = currentViewStartIndex + MAX_VIEW_COUNT_ONE_PAGE - 1;

    OnDockListener onDockListener;
    public DockLayoutV2(Context context) {
        super(context);
        init(context);
    }

    public DockLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DockLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DockLayoutV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setupData(
            List<DockImages> imageUrls,
            int itemHeight,
            int maxViewCount,
            OnDockListener onDockListener
    ) {
        this.onDockListener = onDockListener;
        this.imageUrls = imageUrls;
        MAX_VIEW_COUNT_ONE_PAGE = maxViewCount;
        this.itemHeight =itemHeight;
        currentViewStartIndex = 0;
        // The end index is capped by both maxViewCount and the list size (12 entries with a page
        // of 8 give 0..7). An empty list inflates nothing.
        currentViewEndIndex = currentViewStartIndex + Math.min(maxViewCount, imageUrls.size()) - 1;
        resetViews(getContext());
    }

    private void init(Context context){
        setOrientation(VERTICAL);
        setOnTouchListener(this);
    }

    /**
     * Side length in pixels of every child, and the height of one slot when a touch Y is turned
     * into a slot.
     */
    int itemHeight ;

    /**
     * Discards every child and inflates one fresh view per visible entry, so each page shift costs
     * a full rebuild; the entry's image list and the item layout's six avatar ImageViews are
     * handed to GroupManager together.
     */
    private void resetViews(Context context) {
        removeAllViews();
        for(int i=currentViewStartIndex;i<=currentViewEndIndex;i++){
            View view = LayoutInflater.from(context).inflate(R.layout.dock_group_chat_item,null);
            addView(
                    view,
                    new LayoutParams(itemHeight,itemHeight)
            );

            GroupManager.INSTANCE.updateGroupChatItemAvatar(
                    context,
                    imageUrls.get(i).images,
                    new ImageView[]{
                            view.findViewById(R.id.chatListAvatar),
                            view.findViewById(R.id.chatListAvatar1),
                            view.findViewById(R.id.chatListAvatar2),
                            view.findViewById(R.id.chatListAvatar3),
                            view.findViewById(R.id.chatListAvatar4),
                            view.findViewById(R.id.chatListAvatar5),
                    }
            );
        }

        requestLayout();
        invalidate();
    }

    /**
     * y keeps the Y of the latest down or move, which the up branch reuses instead of the up
     * event's own Y; initX is the down X that the sideways check measures from.
     */
    float y = -1,initX =-1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN){
            if(onDockListener!=null){
                onDockListener.onTouch(true);
            }
            lastY=-1;
            initX = event.getX();
            // Keeps the parent from intercepting the later moves so a vertical drag stays with the
            // strip; released again on up or cancel.
            getParent().requestDisallowInterceptTouchEvent(true);
            y = event.getY();
            updateIndex(y);
        }else if (action==MotionEvent.ACTION_MOVE){
            y = event.getY();
            if(onDockListener!=null){
                onDockListener.onTouch(true);
            }
            updateIndex(y);
        }else if (action==MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL){
            // open the chat under the finger only after a horizontal swipe
            if(Math.abs(event.getX()-initX)> Utils.dp2px(15)){
                // The slot comes from the last recorded Y and is clamped to 0 .. size-1 before the
                // window start is added: itemHeight 100, y 350 and start 2 open index 5.
                int index = (int) (y/itemHeight);
                if(index<0){
                    index =0;
                }else if(index>=imageUrls.size()-1){
                    index = imageUrls.size()-1;
                }
                index = currentViewStartIndex+index;
                if(onDockListener!=null){
                    onDockListener.onOpenChat(index);
                }
            }

            lastY =-1;
            initX=-1;
            getParent().requestDisallowInterceptTouchEvent(false);
            invalidate();
            if(onDockListener!=null){
                onDockListener.onTouch(false);
            }
        }
        // Consuming every event keeps the move and up events coming to this listener.
        return true;
    }

    int lastIndex = -1;
    /**
     * Set only when a page shift happens and cleared on down and up, so the 5dp check below only
     * damps repeated shifts while the finger stays in an edge slot.
     */
    float lastY = -1;

    private void updateIndex(float y) {
        // 防抖
        if(lastY!=-1&&Math.abs(lastY-y)<Utils.dp2px(5)){
            return;
        }

        // 边界限定
        if(y<0||y>=(currentViewEndIndex-currentViewStartIndex+1)*itemHeight){
            return;
        }

        // 滚动到头翻页
        if(y>=0&&y<itemHeight){
            // The window moves one entry back unless it already starts at 0, and the views are
            // rebuilt in both cases.
            int lst = currentViewStartIndex;
            if(lst>0){
                currentViewStartIndex = lst - 1;
                currentViewEndIndex =currentViewEndIndex-1;
            }
            lastY = y;
            resetViews(getContext());

        }else if(itemHeight*(currentViewEndIndex-currentViewStartIndex)<=y
                &&y<itemHeight*(currentViewEndIndex-currentViewStartIndex+1)){
            // The last slot spans itemHeight*(count-1) up to itemHeight*count, and the window
            // moves forward only while its end is below the list's last index.
            int lst = currentViewEndIndex;
            if(lst<imageUrls.size()-1){
                currentViewStartIndex = currentViewStartIndex + 1;
                currentViewEndIndex =currentViewEndIndex+1;
            }
            lastY = y;
            resetViews(getContext());
        }

        // Uses the window start after any shift: with 12 entries, itemHeight 100 and window 0..7,
        // y 750 shifts the window to 1..8 and yields index 8 at slot 7.
        int currentIndex = (int) (y/itemHeight);

        currentIndex = currentViewStartIndex+currentIndex;

        if(currentIndex!=lastIndex){
            Log.e("DockLayout2","currentIndex:"+currentIndex+","+currentViewStartIndex);

            if(onDockListener!=null){
                onDockListener.onPositionChanged(currentIndex, (int) (y/itemHeight));
            }
            lastIndex = currentIndex;
        }
    }

    /**
     * onTouch(true) arrives on every down and move and onTouch(false) after up or cancel;
     * onPositionChanged gets the absolute index and the slot.
     */
    public interface OnDockListener {
        void onPositionChanged(int index, int position);
        void onTouch(boolean isTouch);
        void onOpenChat(int index);
    }
}
