// Stand-in for DanmakuFlameMaster (not served): drawing settings passed to a cache stuffer's bind call.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {

    public static class DisplayerConfig {
        /** Outline width of outlined text, 0 for none. */
        public final float strokeWidth;
        public final boolean bold;

        public DisplayerConfig(float strokeWidth, boolean bold) {
            this.strokeWidth = strokeWidth;
            this.bold = bold;
        }
    }
}
