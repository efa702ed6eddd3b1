package com.zenvonor.x3.xdt.common.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 *	Create a group with radio buttons
 *
 */
public class RadioGroupItem extends FormItem {
	/**
	 * Kept so that setEnabled can reach every radio button, because disabling the group alone may
	 * not grey out its children on every platform.
	 */
	private List<Button> radios = new ArrayList<Button>();
	Group group;
	
	/**
	 * @param parent Parent composite
	 * @param groupStyle Group style
	 * @param label Label
	 */
	public RadioGroupItem(Composite parent, int groupStyle, Label label) {
		super(label);
		// The group is created on the given parent, so it takes the next cell of the parent's
		// layout, which comes after the label if one was created.
		group = new Group(parent, groupStyle);
		GridDataFactory.defaultsFor(group).align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(group);
		
	}
	
	/**
	 * Add a radio button to group
	 * @param label Button text
	 * @param authMode Authentication mode
	 * @return Created radio button
	 */
	public Button addRadioButton(String label, String authMode) {
		// Buttons are created in the order added, and that order fixes their place inside the
		// group.
		Button b = new Button(group, SWT.RADIO);
		// The authentication mode is stored as widget data so a caller can read it back from the
		// selected button, whatever the visible text says.
		b.setData(authMode);
		b.setText(label);
		radios.add(b);
		return b;
	}


	public void setEnabled(boolean enabled) {
		this.group.setEnabled(enabled);
		// Each button is switched on its own as well as the group, so that enabling and disabling
		// match for both.
		for (Button r : this.radios) {
			r.setEnabled(enabled);
		}	
	}
}
