/*
 * Converts text to pinyin with one shared output format that is built once. Callers take the
 * single instance from getInstance and call getPinyin, which never throws.
 */
package com.norvarel.qu.open.contactpost;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * The pinyin of a name, upper case without tones ("张三" gives "ZHANGSAN"), through pinyin4j.
 * Other characters stay as they are.
 */
public class PinyinUtils {
    private static PinyinUtils instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * The format is set once here, so every getPinyin call on the shared instance writes upper
     * case letters with the tones dropped.
     */
    private PinyinUtils() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Synchronized, so two threads that call it first at the same moment still get one instance.
     */
    public static synchronized PinyinUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PinyinUtils();
        }
        return instance;
    }

    /**
     * Null gives "", and any failure in the conversion gives the input back unchanged, so the
     * caller always gets a string.
     */
    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        try {
            return PinyinHelper.toHanYuPinyinString(text, format, "", true);
        } catch (Exception e) {
            return text;
        }
    }
}
