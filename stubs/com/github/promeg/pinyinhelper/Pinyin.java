// Stand-in for TinyPinyin (com.github.promeg, not served): Pinyin.init/newConfig/with hand the setup on to
// the served me.majiajie:tinypinyin engine (same design, other package).
package com.github.promeg.pinyinhelper;

public final class Pinyin {

    private Pinyin() {
    }

    public static void init(Config config) {
        me.majiajie.tinypinyin.Pinyin.init(config.delegate);
    }

    public static String toPinyin(char c) {
        return me.majiajie.tinypinyin.Pinyin.toPinyin(c);
    }

    public static Config newConfig() {
        return new Config(me.majiajie.tinypinyin.Pinyin.newConfig());
    }

    public static final class Config {
        final me.majiajie.tinypinyin.Pinyin.Config delegate;

        Config(me.majiajie.tinypinyin.Pinyin.Config delegate) {
            this.delegate = delegate;
        }

        public Config with(PinyinDict dict) {
            return new Config(delegate.with(dict));
        }
    }
}
