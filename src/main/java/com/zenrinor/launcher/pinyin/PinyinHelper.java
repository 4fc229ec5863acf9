package com.zenrinor.launcher.pinyin;

import android.content.Context;
import android.util.LruCache;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (lower case, without tones, the first reading of each
 * character), so that Chinese names sort and match by their spelling. Other characters are kept.
 */
public class PinyinHelper {

    /**
     * A name in pinyin: full is the whole spelling ("weixin"), initials the first letter of each
     * character's syllable, other characters kept ("wx").
     */
    public static class Spelling {
        public final String full;
        public final String initials;

        Spelling(String full, String initials) {
            this.full = full;
            this.initials = initials;
        }
    }

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    private final LruCache<String, Spelling> cache = new LruCache<>(512);

    public PinyinHelper(Context context) {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String toPinyin(CharSequence text) {
        return getSpelling(text).full;
    }

    public Spelling getSpelling(CharSequence text) {
        String key = text == null ? "" : text.toString();
        Spelling spelling = cache.get(key);
        if (spelling == null) {
            spelling = spell(key);
            cache.put(key, spelling);
        }
        return spelling;
    }

    private Spelling spell(String text) {
        StringBuilder full = new StringBuilder(text.length() * 3);
        StringBuilder initials = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String syllable = syllableOf(c);
            if (syllable != null && !syllable.isEmpty()) {
                full.append(syllable);
                initials.append(syllable.charAt(0));
            } else {
                full.append(c);
                initials.append(c);
            }
        }
        return new Spelling(full.toString(), initials.toString());
    }

    /**
     * The first reading of a Chinese character, or null for any other character.
     */
    private String syllableOf(char c) {
        if (c < 0x3400) {
            return null;
        }
        try {
            synchronized (format) {
                String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
                return readings != null && readings.length > 0 ? readings[0] : null;
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
