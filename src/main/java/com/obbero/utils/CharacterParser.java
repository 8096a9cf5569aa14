/*
 * Turns each level-1 GB2312 Chinese character of a string into the lowercase first letter of its
 * pinyin and leaves every other character as it is. getSelling walks the string and asks
 * firstLetter about each character. firstLetter encodes the character to GB2312, turns its two
 * bytes into an area-position code, and finds the POSITIONS range that holds it.
 */
package com.obbero.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音 (联系人排序用): 每个汉字换成它拼音的首字母, 其他字符不变.
 * 用 GB2312 一级汉字按拼音排列的区位码区间查首字母; 二级汉字和 GB2312 以外的字符原样返回.
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private static final Charset GB2312 = Charset.forName("GB2312");

	/** 各首字母第一个一级汉字的区位码, 最后一项是一级汉字的结束 */
	private static final int[] POSITIONS = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * @return 每个一级汉字换成拼音首字母(小写)后的字符串, 如 "张三" -> "zs"
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			char letter = firstLetter(c);
			buffer.append(letter != 0 ? letter : c);
		}
		return buffer.toString();
	}

	/**
	 * @return 一级汉字的拼音首字母, 其他字符返回0
	 */
	private char firstLetter(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		if (bytes.length != 2) {
			return 0;
		}
		// Each byte minus 0xa0 gives the area and the position, e.g. bytes 0xb0 0xa1 give 16*100+1
		// = 1601, the first POSITIONS entry, so the letter is 'a'.
		int position = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
		// LETTERS has one entry fewer than POSITIONS, so index i+1 stays in bounds and letter i
		// pairs with the range [POSITIONS[i], POSITIONS[i+1]).
		for (int i = 0; i < LETTERS.length(); i++) {
			if (position >= POSITIONS[i] && position < POSITIONS[i + 1]) {
				return LETTERS.charAt(i);
			}
		}
		return 0;
	}
}
