// Stand-in for TinyPinyin's Chinese city lexicon: the pinyin of city names whose characters read
// differently from their usual reading (重庆, 长沙, 厦门, ...), for the served me.majiajie:tinypinyin engine.
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.HashMap;
import java.util.Map;

import me.majiajie.tinypinyin.PinyinMapDict;

public final class CnCityDict extends PinyinMapDict implements PinyinDict {

    private static CnCityDict instance;

    private final Map<String, String[]> cities = new HashMap<>();

    /**
     * Fixed twenty-name list built in code; unlike this stub, the TinyPinyin city lexicon reads a
     * much longer list from a bundled asset, which is why getInstance takes a context.
     */
    private CnCityDict() {
        put("重庆", "CHONG QING");
        put("长沙", "CHANG SHA");
        put("长春", "CHANG CHUN");
        put("长治", "CHANG ZHI");
        put("厦门", "XIA MEN");
        put("蚌埠", "BENG BU");
        put("六安", "LU AN");
        put("丽水", "LI SHUI");
        put("丽江", "LI JIANG");
        put("乐山", "LE SHAN");
        put("大理", "DA LI");
        put("番禺", "PAN YU");
        put("铅山", "YAN SHAN");
        put("朝阳", "CHAO YANG");
        put("东莞", "DONG GUAN");
        put("济南", "JI NAN");
        put("台州", "TAI ZHOU");
        put("尉氏", "WEI SHI");
        put("单县", "SHAN XIAN");
        put("莘县", "SHEN XIAN");
    }

    private void put(String word, String pinyin) {
        cities.put(word, pinyin.split(" "));
    }

    public static synchronized CnCityDict getInstance(Context context) {
        if (instance == null) {
            instance = new CnCityDict();
        }
        return instance;
    }

    @Override
    public Map<String, String[]> mapping() {
        return cities;
    }
}
