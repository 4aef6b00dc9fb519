// Stand-in for DanmakuFlameMaster (not served): loaders by data format. The Bilibili loader reads the whole
// stream as UTF-8 text (an XML document); its data source hands that text to the parser.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        // Only the bili tag gives a loader in this stub, a new one on each call; the library also
        // serves acfun and hands back one shared Bilibili loader.
        if (TAG_BILI.equalsIgnoreCase(tag)) {
            return new TextLoader();
        }
        return null;
    }

    private static final class TextLoader implements ILoader {
        private String text;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
            } catch (IOException e) {
                throw new IllegalDataException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public IDataSource<String> getDataSource() {
            return new IDataSource<String>() {
                @Override
                public String data() {
                    return text;
                }

                @Override
                public void release() {
                }
            };
        }
    }
}
