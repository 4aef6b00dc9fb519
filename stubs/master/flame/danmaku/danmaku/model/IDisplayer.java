// Stand-in for DanmakuFlameMaster (not served): text styles of the comments.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_DEFAULT = -1;
    int DANMAKU_STYLE_NONE = 0;
    int DANMAKU_STYLE_SHADOW = 1;
    /** Outlined text; the style value is the outline width. */
    int DANMAKU_STYLE_STROKEN = 2;
}
