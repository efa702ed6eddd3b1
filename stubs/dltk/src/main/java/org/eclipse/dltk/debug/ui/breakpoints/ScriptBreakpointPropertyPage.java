/*
 * Shows and stores a breakpoint's enablement, condition flag and condition text. Unlike the DLTK
 * page, it builds no hit-count controls and saves no hit count, even though hasHitCountAttribute
 * and hasHitCountEditor both return true.
 */
package org.eclipse.dltk.debug.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.internal.debug.core.model.AbstractScriptBreakpoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptBreakpointPropertyPage extends org.eclipse.ui.dialogs.PropertyPage {
	private Button enabled;
	private Button conditional;
	private Text expression;

	protected boolean hasHitCountAttribute() {
		return true;
	}

	protected boolean hasHitCountEditor() {
		return true;
	}

	protected AbstractScriptBreakpoint getBreakpoint() {
		return getElement() == null ? null : getElement().getAdapter(AbstractScriptBreakpoint.class);
	}

	/** Enablement and condition of the breakpoint. */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		AbstractScriptBreakpoint breakpoint = getBreakpoint();
		enabled = new Button(composite, SWT.CHECK);
		enabled.setText("Enabled");
		conditional = new Button(composite, SWT.CHECK);
		conditional.setText("Conditional");
		new Label(composite, SWT.NONE).setText("Condition:");
		expression = new Text(composite, SWT.BORDER | SWT.MULTI);
		expression.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (breakpoint != null) {
			try {
				enabled.setSelection(breakpoint.isEnabled());
				conditional.setSelection(breakpoint.getExpressionState());
				String text = breakpoint.getExpression();
				expression.setText(text == null ? "" : text);
			} catch (CoreException e) {
				setErrorMessage(e.getMessage());
			}
		}
		return composite;
	}

	public boolean performOk() {
		AbstractScriptBreakpoint breakpoint = getBreakpoint();
		if (breakpoint != null) {
			try {
				breakpoint.setEnabled(enabled.getSelection());
				breakpoint.setExpressionState(conditional.getSelection());
				breakpoint.setExpression(expression.getText());
			} catch (CoreException e) {
				setErrorMessage(e.getMessage());
				return false;
			}
		}
		return true;
	}
}
