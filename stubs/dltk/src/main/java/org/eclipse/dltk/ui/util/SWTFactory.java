package org.eclipse.dltk.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SWTFactory {
	/**
	 * These widgets keep their own font here, unlike DLTK's factory, which gives each one the
	 * parent's font.
	 */
	public static Group createGroup(Composite parent, String text, int columns, int hspan, int fill) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(columns, false));
		GridData data = new GridData(fill);
		data.horizontalSpan = hspan;
		group.setLayoutData(data);
		return group;
	}

	public static Text createText(Composite parent, int style, int hspan, String text) {
		Text field = new Text(parent, style);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = hspan;
		field.setLayoutData(data);
		field.setText(text);
		return field;
	}

	public static Label createLabel(Composite parent, String text, int hspan) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = hspan;
		label.setLayoutData(data);
		return label;
	}
}
