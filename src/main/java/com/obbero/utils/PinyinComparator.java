/*
 * Orders contacts by their sort letters as plain strings and puts every contact whose sort letter
 * is "#" after all the others. Two "#" contacts compare equal.
 */
package com.obbero.utils;

import com.obbero.keepcool.model.ContactBean;

import java.util.Comparator;

/**
 * 联系人按拼音首字母排序, "#" 排在最后
 */
public class PinyinComparator implements Comparator<ContactBean> {

	@Override
	public int compare(ContactBean o1, ContactBean o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
