/*
 * City record whose sort letter comes from the pinyin of its name's first character. The letter
 * helper is shared with SSocietyModel.
 */
package com.zallalor.android.laizhan.model;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SCityModel {

    public String code;
    public String name;

    /**
     * Upper-case initial of the name's pinyin (or of a Latin name), "#" for anything else.
     */
    public String getSortLetters() {
        return sortLettersOf(name);
    }

    /**
     * For example, "北京" gives the pinyin "bei3" and so "B". A Latin letter has no pinyin and is
     * upper-cased directly, while a digit or empty name gives "#". For a character with several
     * readings, the first reading is used.
     */
    static String sortLettersOf(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        char first = text.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyin != null && pinyin.length > 0) {
            first = pinyin[0].charAt(0);
        }
        first = Character.toUpperCase(first);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    @Override
    public String toString() {
        return name;
    }
}
