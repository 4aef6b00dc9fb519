// Stand-in for DanmakuFlameMaster (not served): makes comments whose screen time follows the context's
// scroll speed factor.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /** Screen time of a comment at speed factor 1. */
    public static final long BASE_DURATION = 3800;

    private final DanmakuContext context;

    DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type, (long) (BASE_DURATION * context.scrollSpeedFactor));
    }
}
