/*
 * Kinds of column content that choose how rows are ordered when sorted.
 */
package com.zenvonor.x3.xdt.common.ui.utils;

public enum X3ColumnType {
	INTEGER_TYPE, STRING_TYPE, DATE_TYPE
}
