package org.eclipse.dltk.debug.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.ui.preferences.PreferenceKey;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractDebuggingEngineOptionsBlock extends org.eclipse.dltk.ui.preferences.AbstractOptionsBlock {
	/** Extension point of the debugging engines: id, name and natureId attributes. */
	public static final String ENGINES_EXTPOINT = "org.eclipse.dltk.launching.debuggingEngine";

	public AbstractDebuggingEngineOptionsBlock(IStatusChangeListener listener, IProject project, PreferenceKey[] keys,
			IWorkbenchPreferenceContainer container) {
		super(listener, project, keys, container);
	}

	protected abstract PreferenceKey getSavedContributionKey();

	protected abstract String getNatureId();

	/** One radio button per engine of the nature; the chosen id is saved. */
	protected Control createOptionsBlock(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		String saved = getValue(getSavedContributionKey());
		if (RegistryFactory.getRegistry() != null) {
			for (IConfigurationElement engine : RegistryFactory.getRegistry().getConfigurationElementsFor(ENGINES_EXTPOINT)) {
				if (!getNatureId().equals(engine.getAttribute("natureId"))) {
					continue;
				}
				final String id = engine.getAttribute("id");
				Button button = new Button(composite, SWT.RADIO);
				button.setText(engine.getAttribute("name") == null ? id : engine.getAttribute("name"));
				button.setSelection(id.equals(saved));
				button.addListener(SWT.Selection, e -> setValue(getSavedContributionKey(), id));
			}
		}
		return composite;
	}
}
