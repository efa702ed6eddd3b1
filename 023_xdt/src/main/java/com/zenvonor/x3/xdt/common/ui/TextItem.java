package com.zenvonor.x3.xdt.common.ui;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A text field of a form, with its label (null when made without one).
 */
public class TextItem extends FormItem {

	private final Text text;

	public TextItem(Text text, Label label) {
		// The label goes to FormItem and may be null.
		super(label);
		this.text = text;
	}

	public Text getText() {
		return this.text;
	}
}
