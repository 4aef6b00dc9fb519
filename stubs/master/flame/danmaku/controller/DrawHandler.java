// Stand-in for DanmakuFlameMaster (not served): callbacks of a danmaku view's drawing.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        /** The parser's comments are ready; start() may be called. */
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        /** Every comment added so far has left the screen. */
        void drawingFinished();
    }
}
