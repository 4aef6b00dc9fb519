// Stand-in for DanmakuFlameMaster (not served): a list of bullet comments.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    void addItem(BaseDanmaku item);

    int size();

    /** The last item, or null when empty. */
    BaseDanmaku last();
}
