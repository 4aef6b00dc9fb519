// Stand-in for TinyPinyin (com.github.promeg, not served): a user dictionary, handed on to the served
// me.majiajie:tinypinyin engine.
package com.github.promeg.pinyinhelper;

public interface PinyinDict extends me.majiajie.tinypinyin.PinyinDict {
}
