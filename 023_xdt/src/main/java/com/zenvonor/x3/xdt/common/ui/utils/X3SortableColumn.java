/*
 * Describes a table column by its title, default width and content type; the type selects the sort
 * ordering, and the two-argument constructor makes a string column.
 */
package com.zenvonor.x3.xdt.common.ui.utils;

public class X3SortableColumn {

	private X3ColumnType type;
	private String title;
	private int defaultSize;

	public X3SortableColumn(String title, int defaultSize) {
		this(title, defaultSize, X3ColumnType.STRING_TYPE);
	}

	public X3SortableColumn(String title, int defaultSize, X3ColumnType type) {
		this.type = type;
		this.title = title;
		this.defaultSize = defaultSize;
	}

	public X3ColumnType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * True only for integer columns.
	 */
	public boolean isNumber() {
		return X3ColumnType.INTEGER_TYPE.equals(getType());
	}

	public int getDefaultSize() {
		return defaultSize;
	}

}
