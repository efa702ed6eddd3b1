/*
 * Sorts table rows, given as String arrays, by the value in one column. It picks integer, date or
 * plain string ordering from the column type, and falls back to string order when a value cannot
 * be parsed.
 */
package com.zenvonor.x3.xdt.common.ui.utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

/**
 * Generic sort comparator which can differentiate between standard String comparison,
 * number comparison and date comparison.
 */
public class X3BasicComparator implements Comparator<String[]>, Serializable {

	private static final long serialVersionUID = 7502915202901575140L;
	X3ColumnType type;
	int index = 0;

	public X3BasicComparator(int index, X3ColumnType type) {
		this.index = index;
		this.type = type;
	}

	@Override
	public int compare(String[] r1, String[] r2) {

		switch (type) {
		case INTEGER_TYPE:
			return integerCompare(r1[index], r2[index]);
		case DATE_TYPE:
			return dateCompare(r1[index], r2[index]);
		default:
			// Null cells sort before any non-null cell, and two nulls compare equal.
			return r1[index] == null ? r2[index] == null ? 0 : -1 : r2[index] == null ? 1 : r1[index].compareTo(r2[index]);
		}
	}

	private int dateCompare(String a, String b) {
		try {
			Date date1, date2;
			// Uses the default locale's short date-time format.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			// " - " between date and time is replaced by a single space so the text can match the
			// short pattern.
			date1 = df.parse(a.replace(" - ", " "));
			date2 = df.parse(b.replace(" - ", " "));
			return date1.compareTo(date2);
		} catch (ParseException e) {
			// If either value fails to parse, both are compared as raw strings.
			return a.compareTo(b);
		}
	}

	private int integerCompare(String a, String b) {
		try {

			int i1 = Integer.parseInt(a);
			int i2 = Integer.parseInt(b);

			return i1 - i2;

		} catch (NumberFormatException e) {
			// Text that is not a number uses string order, so "10" against "abc" compares
			// lexically.
			return a.compareTo(b);
		}
	}
}
