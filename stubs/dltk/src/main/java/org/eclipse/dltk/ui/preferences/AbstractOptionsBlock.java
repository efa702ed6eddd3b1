package org.eclipse.dltk.ui.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.dltk.ui.dialogs.StatusInfo;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.osgi.service.prefs.BackingStoreException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractOptionsBlock {
	private final IStatusChangeListener listener;
	private final IProject project;
	private final PreferenceKey[] keys;
	private final IWorkbenchPreferenceContainer container;
	private final Map<PreferenceKey, String> values = new HashMap<PreferenceKey, String>();
	private final Map<Control, PreferenceKey> bindings = new HashMap<Control, PreferenceKey>();
	private final Map<Control, FieldValidators.IFieldValidator> validators = new HashMap<Control, FieldValidators.IFieldValidator>();

	public AbstractOptionsBlock(IStatusChangeListener listener, IProject project, PreferenceKey[] keys,
			IWorkbenchPreferenceContainer container) {
		this.listener = listener;
		this.project = project;
		this.keys = keys;
		this.container = container;
		for (PreferenceKey key : keys) {
			values.put(key, read(key));
		}
	}

	protected abstract Control createOptionsBlock(Composite parent);

	public Control createContents(Composite parent) {
		Control control = createOptionsBlock(parent);
		initialize();
		return control;
	}

	protected IProject getProject() {
		return project;
	}

	protected IWorkbenchPreferenceContainer getContainer() {
		return container;
	}

	private IScopeContext scope() {
		return project != null ? new ProjectScope(project) : InstanceScope.INSTANCE;
	}

	private String read(PreferenceKey key) {
		String value = key.getStoredValue(scope());
		if (value == null && project != null) {
			value = key.getStoredValue(InstanceScope.INSTANCE);
		}
		return value != null ? value : key.getStoredValue(DefaultScope.INSTANCE);
	}

	protected String getValue(PreferenceKey key) {
		return values.get(key);
	}

	protected void setValue(PreferenceKey key, String value) {
		values.put(key, value);
	}

	protected boolean getBooleanValue(PreferenceKey key) {
		return Boolean.parseBoolean(getValue(key));
	}

	protected void setValue(PreferenceKey key, boolean value) {
		setValue(key, String.valueOf(value));
	}

	protected void bindControl(final Button button, final PreferenceKey key) {
		bindings.put(button, key);
		button.addListener(org.eclipse.swt.SWT.Selection, e -> setValue(key, button.getSelection()));
	}

	protected void bindControl(final Text text, final PreferenceKey key, final FieldValidators.IFieldValidator validator) {
		bindings.put(text, key);
		if (validator != null) {
			validators.put(text, validator);
		}
		text.addModifyListener(e -> {
			IStatus status = validator == null ? StatusInfo.OK_STATUS : validator.validate(text.getText());
			if (status.isOK()) {
				setValue(key, text.getText());
			}
			if (listener != null) {
				listener.statusChanged(status);
			}
		});
	}

	/** Shows the values in the bound controls. */
	protected void initialize() {
		for (Map.Entry<Control, PreferenceKey> binding : bindings.entrySet()) {
			String value = getValue(binding.getValue());
			if (binding.getKey() instanceof Button) {
				((Button) binding.getKey()).setSelection(Boolean.parseBoolean(value));
			} else if (binding.getKey() instanceof Text) {
				((Text) binding.getKey()).setText(value == null ? "" : value);
			}
		}
	}

	/** Stores the values in the project or instance preferences. */
	public boolean performOk() {
		IScopeContext scope = scope();
		for (PreferenceKey key : keys) {
			key.setStoredValue(scope, values.get(key));
		}
		try {
			for (PreferenceKey key : keys) {
				scope.getNode(key.getQualifier()).flush();
			}
		} catch (BackingStoreException e) {
			return false;
		}
		return true;
	}

	public boolean performApply() {
		return performOk();
	}

	public void performDefaults() {
		for (PreferenceKey key : keys) {
			values.put(key, key.getStoredValue(org.eclipse.core.runtime.preferences.DefaultScope.INSTANCE));
		}
		initialize();
	}

	public void dispose() {
	}
}
