/*
 * Compares names by pinyin spelling. Each character becomes its first lowercase pinyin reading
 * with a tone digit, or the character itself lowercased when it has no reading. The joined strings
 * are then compared lexicographically.
 */
package com.mirolin.android.adapter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 按拼音比较中文名称
 */
public class ChineseToPinyin {

	private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		// Tone digits make identical syllables order by tone, e.g. "ma1" sorts before "ma3".
		format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
	}

	private static String pinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] temp = null;
			try {
				temp = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// Characters with several readings use only the first one. Non-Chinese characters, or
			// a format error, fall back to the character itself, so 'A' becomes "a".
			sb.append(temp != null && temp.length > 0 ? temp[0] : String.valueOf(ch).toLowerCase());
		}
		return sb.toString();
	}

	public static int compare(String lhs, String rhs) {
		// Returns String.compareTo's sign: negative, zero or positive.
		return pinyin(lhs).compareTo(pinyin(rhs));
	}
}
