// Stand-in for DanmakuFlameMaster (not served): one bullet comment: text, look, start time and tag.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays at the top. */
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public byte priority;
    public boolean isLive;
    public Object tag;
    public float textSize;
    public int textColor;
    public int textShadowColor;

    private final int type;
    private final long duration;
    private long time;
    /** Drawn picture of this item, kept while it is on screen (set by the view). */
    public Object cache;

    public BaseDanmaku(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    /** Milliseconds on screen. */
    public long getDuration() {
        return duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
