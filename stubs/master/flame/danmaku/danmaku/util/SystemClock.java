// Stand-in for DanmakuFlameMaster (not served): sleep that ignores interruption.
package master.flame.danmaku.danmaku.util;

public class SystemClock {
    public static void sleep(long ms) {
        android.os.SystemClock.sleep(ms);
    }
}
