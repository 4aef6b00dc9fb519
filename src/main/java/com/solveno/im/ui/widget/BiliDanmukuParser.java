package com.solveno.im.ui.widget;

import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Parser of Bilibili-style danmaku XML: every {@code <d p="time,type,size,color,...">text</d>}
 * becomes one danmaku shown at time seconds, of that type, text size and RGB colour. The data
 * source holds the XML text; one that is missing or not XML gives an empty set.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof String) || mContext == null) {
            return result;
        }
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(new StringReader((String) mDataSource.data()));
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "d".equals(xml.getName())) {
                    String p = xml.getAttributeValue(null, "p");
                    String text = xml.nextText();
                    BaseDanmaku item = createItem(p, text);
                    if (item != null) {
                        result.addItem(item);
                    }
                }
                event = xml.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private BaseDanmaku createItem(String p, String text) {
        if (p == null || text == null) {
            return null;
        }
        String[] values = p.split(",");
        if (values.length < 4) {
            return null;
        }
        try {
            long time = (long) (Float.parseFloat(values[0]) * 1000);
            int type = Integer.parseInt(values[1]);
            float textSize = Float.parseFloat(values[2]);
            int color = (int) ((0x00000000ff000000L | Long.parseLong(values[3])) & 0x00000000ffffffffL);
            BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(type);
            if (item == null) {
                return null;
            }
            item.setTime(time);
            item.textSize = textSize;
            item.textColor = color;
            item.textShadowColor = color <= Color.BLACK ? Color.WHITE : Color.BLACK;
            item.text = text;
            return item;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
