// Stand-in for DanmakuFlameMaster (not served): draws comments in a custom way (see ViewCacheStuffer).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    /** Hooks around drawing (unused by this stand-in; may be null). */
    public abstract static class Proxy {
    }

    /** Called before the comment is first drawn. */
    public abstract void prepare(BaseDanmaku danmaku, boolean fromWorkerThread);

    /** Called when the comment has left the screen. */
    public abstract void releaseResource(BaseDanmaku danmaku);

    /** Drops what was drawn for the comment. */
    public void clearCache(BaseDanmaku danmaku) {
        danmaku.cache = null;
    }
}
