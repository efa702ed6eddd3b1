package org.eclipse.dltk.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractTodoTaskOptionsBlock extends AbstractOptionsBlock {
	public static PreferenceKey createTagKey(String qualifier) {
		return new PreferenceKey(qualifier, "todo_task_tags");
	}

	public static PreferenceKey createEnabledKey(String qualifier) {
		return new PreferenceKey(qualifier, "todo_task_enabled");
	}

	public static PreferenceKey createCaseSensitiveKey(String qualifier) {
		return new PreferenceKey(qualifier, "todo_task_case_sensitive");
	}

	public AbstractTodoTaskOptionsBlock(IStatusChangeListener listener, IProject project, PreferenceKey[] keys,
			IWorkbenchPreferenceContainer container) {
		super(listener, project, keys, container);
	}

	protected abstract PreferenceKey getTags();

	protected abstract PreferenceKey getEnabledKey();

	protected abstract PreferenceKey getCaseSensitiveKey();

	/** A check box to enable task tags, one for case, and the tags (comma separated). */
	protected Control createOptionsBlock(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		Button enabled = new Button(composite, SWT.CHECK);
		enabled.setText("Enable searching for task tags");
		enabled.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		bindControl(enabled, getEnabledKey());
		Button caseSensitive = new Button(composite, SWT.CHECK);
		caseSensitive.setText("Case sensitive task tag names");
		caseSensitive.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		bindControl(caseSensitive, getCaseSensitiveKey());
		new Label(composite, SWT.NONE).setText("Tags:");
		Text tags = new Text(composite, SWT.BORDER);
		tags.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bindControl(tags, getTags(), null);
		return composite;
	}
}
