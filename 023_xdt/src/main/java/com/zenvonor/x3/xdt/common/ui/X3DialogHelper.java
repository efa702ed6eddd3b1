package com.zenvonor.x3.xdt.common.ui;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Common widgets UI
 *
 */
public class X3DialogHelper {

	/**
	 * Appended to a field label to mark it mandatory: a space, then a star character.
	 */
	public static String MANDATORY_MARKER = " \u2605"; //$NON-NLS-1$

	/**
	 * Add a group to a composite
	 * @param parent Parent composite
	 * @param title Group title
	 * @param fillToBottom True if composite should fill unused space at the bottom
	 * @param width Width of the group
	 * @param columnNumber Number of columns
	 * @return Created group
	 */
	public static Group addGroup(Composite parent, final String title, final boolean fillToBottom, final int columnNumber, final int width) {
		Group group = new Group(parent, SWT.NONE);
		GridDataFactory.defaultsFor(group).align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(group);
		// Sets the number of columns, so the number of widgets added later should fill rows of
		// columnNumber cells, for example a label and a field per row when it is 2. The
		// fillToBottom and width parameters are not read.
		GridLayoutFactory.fillDefaults().numColumns(columnNumber).generateLayout(group);
		group.setText(title);


		return group;
	}

	/**
	 * Create a standard text field
	 * @param parent Parent composite
	 * @param fieldLabel Text field label (can be null)
	 * @param upperCase True if text field should accept only uppercase characters
	 * @param defaultValue Text field default value
	 * @return Created text field
	 */
	public static Text addTextField(Composite parent, String fieldLabel, boolean upperCase, String defaultValue) {
		// Same as the full overload with no extra style bits, giving a plain bordered single-line
		// field.
		return addTextField(parent, fieldLabel, upperCase, defaultValue, 0);
	}
	
	public static Text addTextField(final Composite parent, final String fieldLabel, boolean upperCase, String defaultValue, int addedStyle) {
		// Drops the label and keeps only the text widget; use addTextItem when the label is needed
		// later, for example to disable it.
		return addTextItem(parent, fieldLabel, upperCase, defaultValue, addedStyle).getText();
	}
	
	public static TextItem addTextItem(final Composite parent, final String fieldLabel, boolean upperCase, String defaultValue) {
		return addTextItem(parent, fieldLabel, upperCase, defaultValue, 0);
	}
	
	/**
	 * Create a standard text field
	 * @param parent Parent composite
	 * @param fieldLabel Text field label (can be null)
	 * @return Created text field
	 */
	public static TextItem addTextItem(final Composite parent, final String fieldLabel, boolean upperCase, String defaultValue, int addedStyle) {


		Label label = null;
		// A null or empty label creates no Label widget, so the text field takes the cell a label
		// would use; the parent layout has to allow for this.
		if ((fieldLabel != null) && !fieldLabel.isEmpty())  {
			// Label
			label = new Label(parent, SWT.NONE);				
			label.setText(fieldLabel);
			label.setFont(parent.getFont());

			GridData labelGd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			label.setLayoutData(labelGd);
		}
		
		int style = SWT.BORDER;
		
		// SWT.BORDER is always set; addedStyle can only add flags, for example SWT.PASSWORD or
		// SWT.READ_ONLY.
		Text field = new Text(parent, style | addedStyle);		
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		field.setLayoutData(textGd);
		field.setFont(parent.getFont());

		// A null default leaves the field empty.
		if (defaultValue != null) {
			// A newly made Text is empty, so in practice the default is always applied.
			if ((field.getText() == null) || field.getText().isEmpty()) field.setText(defaultValue);				
		}

		// Only input is uppercased; the default value set above is not run through the listener
		// because it is set before the listener is added.
		if (upperCase)
		field.addVerifyListener(new VerifyListener() {				
			public void verifyText(VerifyEvent e) {
				// Rewrites the typed or pasted text before it is inserted, so "abc" is stored as
				// "ABC". Deletions have empty text and are not affected.
				e.text = e.text.toUpperCase();
			}
		});	
		return new TextItem(field, label);
	}
	
	/**
	 * Create a standard checkbox
	 * @param parent Parent composite
	 * @param fieldLabel Checkbox text
	 * @return Created checkbox
	 */
	public static Button addCheckBox(Composite parent, final String fieldLabel, boolean defaultValue) {
		// Label
		Label label = new Label(parent, SWT.NONE);
		// An empty label fills the first column so that the checkbox lines up with fields in the
		// second column; the text goes on the checkbox itself.
		GridData labelGd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(labelGd);

		Button checkbox = new Button(parent, SWT.CHECK);
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		checkbox.setLayoutData(textGd);
		checkbox.setText(fieldLabel);
		checkbox.setSelection(defaultValue);		

		return checkbox;		
	}
	

	/**
	 * Create a standard read-only combo box
	 * @param parent Parent composite
	 * @param fieldLabel Combo box label (can be null)
	 * @param items Combo box items
	 * @param defaultValue Combo box default value
	 * @return Created combo box
	 */
	public static Combo addComboBox(Composite parent, String fieldLabel, List<String> items, String defaultValue) {
		// Read-only by default, so the user can only pick one of the given items.
		return addComboBox(parent, fieldLabel, items, defaultValue, SWT.READ_ONLY);
	}	

	/**
	 * Create a standard combo box
	 * @param parent Parent composite
	 * @param fieldLabel Combo box label (can be null)
	 * @param items Combo box items
	 * @param defaultValue Combo box default value
	 * @param style Combo box style
	 * @return Created combo box
	 */
	public static Combo addComboBox(Composite parent, String fieldLabel, List<String> items, String defaultValue, int style) {
		// As with text fields, no label widget is made when the label is null or empty, which
		// changes how many cells this row uses.
		if ((fieldLabel != null) && !fieldLabel.isEmpty()) {
			// Label
			Label label = new Label(parent, SWT.NONE);				
			label.setText(fieldLabel);
			label.setFont(parent.getFont());

			GridData labelGd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			label.setLayoutData(labelGd);				
		}

		Combo combobox = new Combo (parent, style);
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		combobox.setLayoutData(textGd);
		
		// Items keep the order of the list; an empty list gives a combo with nothing to choose.
		for (String item : items) {
			combobox.add(item);
		}
		// On a read-only combo a default that is not one of the items leaves the selection
		// unchanged.
		combobox.setText(defaultValue);
		return combobox;
	}

	/**
	 * Add a label alignace to text field :< name > < text >
	 * @param parent Parent composite
	 * @param fieldLabel Field label
	 * @param value Field value
	 * @param editable true if value can be edited
	 * @return Created text field
	 */
	public static Text addInfoLine(final Composite parent, final String fieldLabel, final String value, final boolean editable) {

		// Unlike the other helpers, this label is always created, even for an empty text.
		Label l = new Label(parent, SWT.LEFT | SWT.WRAP);
		l.setText(fieldLabel);
		final Text t = new Text(parent, SWT.WRAP);
		t.setText(value);
		// The preferred width of the value fixes the width hint, so the column is at least as wide
		// as the initial text and does not shrink when other rows are long.
		Point size = t.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		textGd.widthHint = size.x;
		t.setLayoutData(textGd);
		// The text has no border, so read-only values look like plain labels.
		t.setEditable(editable);
		return t;
	}
	
	
	/**
	 * Create a standard radio group (radios are created using RadioGroupItem#addRadioButton)
	 * @param parent Parent composite
	 * @param fieldLabel Radio group label (can be null)
	 * @return Radio group item
	 */
	public static RadioGroupItem addRadioGroup(final Composite parent, final String fieldLabel) {

		Label label = null;
		// A null or empty label makes a RadioGroupItem whose getLabel returns null.
		if ((fieldLabel != null) && !fieldLabel.isEmpty())  {
			// Label
			label = new Label(parent, SWT.NONE);				
			label.setText(fieldLabel);
			label.setFont(parent.getFont());

			GridData labelGd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			label.setLayoutData(labelGd);
		}

		// Returns an empty group; buttons are added afterwards with addRadioButton.
		return new RadioGroupItem(parent, SWT.NONE, label);
	}
	
	

}
