/*
 * Builds an initials string with pinyin4j. Each character above 128 is looked up for its toneless
 * lower-case pinyin and replaced by that reading's first letter. Any other character, or one with
 * no reading, is lower-cased and kept.
 */
package com.solderio.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

    /**
     * The lower-case initial of each character's pinyin ("北京" gives "bj"); other characters are
     * kept as they are.
     */
    public static String converterToFirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            // Characters up to 128 skip the lookup and are kept lower-cased.
            if (c > 128) {
                try {
                    // pinyin4j gives null for characters that are not Chinese, and those fall
                    // through to being kept.
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            // A character with several readings takes its first one, so "A北" gives "ab".
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : Character.toLowerCase(c));
        }
        return sb.toString();
    }
}
