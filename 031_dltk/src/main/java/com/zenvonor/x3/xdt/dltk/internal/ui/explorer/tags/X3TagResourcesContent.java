/*
 * Builds the body of a dialog for editing the tags of a set of resources. It shows an instruction
 * label, a read-only field with the resource names, an editable field prefilled with the tags
 * X3TagManager reports as common to them, and one link per available tag. Clicking a link toggles
 * that tag in the editable field through addTag, and saveValues hands the field's text to
 * X3TagManager for all resources. createContent must run first, because addTag and saveValues read
 * tagsField, which only createContent assigns.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.common.ui.X3DialogHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class X3TagResourcesContent {

	private final Composite parent;
	private final IResource[] resources;
	/**
	 * Assigned by createContent and null until then, like tagsField below.
	 */
	private Text resourcesField;
	private Text tagsField;

	public X3TagResourcesContent(Composite parent, IResource[] resources) {
		this.parent = parent;
		this.resources = resources;
	}

	public Composite createContent() {
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label msgLabel = new Label(projectGroup, SWT.LEFT | SWT.WRAP);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.widthHint = 400;
		msgLabel.setLayoutData(gridData);
		msgLabel.setText(X3UIMessages.TAGS_DIALOG_INSTRUCTIONS);
		Group group = X3DialogHelper.addGroup(projectGroup, X3UIMessages.SELECTED_RES0URCES, false, 1, 400);
		resourcesField = X3DialogHelper.addTextField(group, "", false, null, SWT.WRAP);
		// Names are joined with ", ", so resources a.src and b.src give "a.src, b.src"; an empty
		// array leaves the field empty.
		StringBuilder names = new StringBuilder();
		for (IResource res : resources) {
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(res.getName());
		}
		resourcesField.setText(names.toString());
		resourcesField.setEditable(false);
		group = X3DialogHelper.addGroup(projectGroup, X3UIMessages.APPLIED_TAGS, false, 1, 400);
		tagsField = X3DialogHelper.addTextField(group, "", false, null);
		tagsField.setText(X3TagManager.getCommonTagsString(resources));
		group = X3DialogHelper.addGroup(projectGroup, X3UIMessages.AVAILABLE_TAGS, true, 1, 400);
		X3Tag[] tags = X3TagManager.getAvailableSortedTags(false);
		String linkText = "";
		// Null entries are skipped, and each name is wrapped in an anchor so the Link renders it
		// as a clickable piece of text.
		for (X3Tag tag : tags) {
			if (tag != null) {
				if (!linkText.isEmpty()) {
					linkText += ", ";
				}
				linkText += "<A>" + tag.getName() + "</A>";
			}
		}
		GridData textGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		Link link = new Link(group, SWT.NONE);
		link.setFont(parent.getFont());
		link.setText(linkText);
		textGd.horizontalAlignment = GridData.FILL;
		textGd.verticalAlignment = GridData.FILL;
		link.setLayoutData(textGd);
		// With no href on the anchors, SWT puts the anchor text in e.text, so both selection kinds
		// pass the clicked tag name to addTag.
		link.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				addTag(e.text);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				addTag(e.text);
			}
		});
		tagsField.setFocus();
		return projectGroup;
	}

	/**
	 * Toggles one tag by splitting the field on commas, trimming each entry and comparing
	 * case-insensitively. Matching entries are dropped, and the tag is appended only if none
	 * matched: with "Alpha, beta", tag "BETA" leaves "Alpha" and tag "gamma" gives "Alpha, beta,
	 * gamma". An empty field splits to one empty entry, so the result is just the tag.
	 */
	public void addTag(String tag) {
		String oldTags = tagsField.getText();
		String newTags = "";
		String[] tags = oldTags.split(",");
		boolean found = false;
		for (int i = 0; i < tags.length; i++) {
			String tagItem = tags[i].trim();
			String tagItemUpper = tagItem.toUpperCase();
			if (tagItemUpper.equals(tag.toUpperCase())) {
				found = true;
			} else {
				if (!newTags.isEmpty()) {
					newTags = newTags + ", ";
				}
				newTags = newTags + tagItem;
			}
		}
		if (!found) {
			if (!newTags.isEmpty()) {
				newTags = newTags + ", ";
			}
			newTags = newTags + tag;
		}
		tagsField.setText(newTags);
	}

	/**
	 * Saves the raw field text as typed; any exception from reading or saving is caught and
	 * discarded, so the caller gets no sign of failure.
	 */
	public void saveValues() {
		try {
			String tags = tagsField.getText();
			X3TagManager.saveState(resources, tags);
		} catch (Exception ex) {

		}
	}

}
