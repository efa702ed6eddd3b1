/*
 * Holds the optional label shown beside a form widget, set once at construction.
 */
package com.zenvonor.x3.xdt.common.ui;

import org.eclipse.swt.widgets.Label;

/**
 * Forms items
 */
public class FormItem {
	private Label label;
	public FormItem(Label label) {
		this.label = label;
	}
	
	public Label getLabel() {
		return label;
	}
	
	
	
	
}
