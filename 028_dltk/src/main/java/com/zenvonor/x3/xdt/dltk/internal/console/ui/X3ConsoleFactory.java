/*
 * Creates X3 consoles for projects that have the X3 nature. A console is created when a session
 * reports POST_CONNECTED for a project, or when the user opens a console and a connected project
 * is found directly or picked in a dialog. One shared instance holds a flag so that it registers
 * itself as a workspace resource listener once, on the first console it creates. From then on,
 * when a project is about to close, each X3 console bound to that project is closed. openConsole
 * with an interpreter returns null.
 */
package com.zenvonor.x3.xdt.dltk.internal.console.ui;

import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeEvent;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.ui.X3ProjectSelectionDialog;
import com.zenvonor.x3.xdt.dltk.console.ui.X3Interpreter;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.dltk.console.IScriptInterpreter;
import org.eclipse.dltk.console.ScriptConsolePrompt;
import org.eclipse.dltk.console.ui.IScriptConsole;
import org.eclipse.dltk.console.ui.IScriptConsoleFactory;
import org.eclipse.dltk.console.ui.ScriptConsoleFactoryBase;
import org.eclipse.dltk.console.ui.ScriptConsoleManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

public class X3ConsoleFactory extends ScriptConsoleFactoryBase implements
		IScriptConsoleFactory, IResourceChangeListener {

	/**
	 * Created eagerly; getDefault always returns this same instance.
	 */
	private static X3ConsoleFactory instance = new X3ConsoleFactory();

	private boolean initialized;

	public static X3ConsoleFactory getDefault() {
		return instance;
	}

	/**
	 * Only events whose source is a project and whose type is POST_CONNECTED open a console; all
	 * others are ignored.
	 */
	public void handleSessionEvent(IX3SessionChangeEvent event) {
		final Object source = event.getSource();
		if (source != null && source instanceof IProject) {
			if (event.getType() == IX3SessionChangeEvent.POST_CONNECTED) {
				internalCreateConsole((IProject) source);
			}
		}
	}

	@Override
	protected IPreferenceStore getPreferenceStore() {
		return X3UI.getDefault().getPreferenceStore();
	}

	@Override
	protected ScriptConsolePrompt makeInvitation() {
		// Prompt text comes from the plugin preference store; the second prompt string is empty.
		final IPreferenceStore store = getPreferenceStore();
		return new ScriptConsolePrompt(
				store.getString("x3console.new_invitation"), //$NON-NLS-1$
				"");//$NON-NLS-1$
	}

	/**
	 * Creates a console for a connected X3 project, letting the user choose
	 * when several projects are connected.
	 * 
	 * @see org.eclipse.dltk.console.ui.ScriptConsoleFactoryBase#createConsoleInstance()
	 **/
	@Override
	protected IScriptConsole createConsoleInstance() {

		IProject selectedProject = null;
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		// Shell of the active workbench window, used as the parent of the selection dialog.
		final Shell shell = X3UI.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getShell();
		List<IProject> correspondingProjects;

		// count the valid projects
		correspondingProjects = new ArrayList<IProject>();
		// Closed projects are skipped, as are projects without a session handler or not connected.
		for (final IProject project : projects) {
			if (project.isOpen()) {
				final X3SessionHandler sessionHandler = X3CommonCore.getContext(
						project).getSessionHandler(false);
				if (sessionHandler == null || !sessionHandler.hasStatusConnected()) {
					continue;
				}
				correspondingProjects.add(project);
			}
		}

		// No connected project returns null; exactly one is used without asking; several open a
		// dialog, and cancelling it returns null.
		if (correspondingProjects.size() == 1) {
			selectedProject = (IProject) correspondingProjects.toArray()[0];
		} else if (correspondingProjects.size() > 1) {
			final X3ProjectSelectionDialog dlg = new X3ProjectSelectionDialog(
					shell, correspondingProjects,
					X3Messages.CONSOLE_SELECT_PROJECT_TOOLTIP);
			if (dlg.open() == Dialog.OK) {
				selectedProject = dlg.getSelectedProject();
			}
		}
		if (selectedProject != null) {
			return internalCreateConsole(selectedProject);
		} else {
			return null;
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.dltk.console.ui.ScriptConsoleFactoryBase#openConsole(org.eclipse.dltk.console.IScriptInterpreter,
	 *      java.lang.String, org.eclipse.debug.core.ILaunch)
	 */
	public IScriptConsole openConsole(IScriptInterpreter interpreter,
			String id, ILaunch launch) {
		return null;
	}

	private IScriptConsole internalCreateConsole(IProject project) {
		// Projects without the X3 nature get no console and null, including those reported by
		// session events.
		if (!X3CommonCore.hasX3Nature(project)) {
			return null;
		}

		// The listener is added on the first console and never again, so it is not registered
		// twice.
		if (!initialized) {
			initialized = true;
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		}
		final X3Interpreter interpreter = new X3Interpreter(project);
		final X3Console console = new X3Console(interpreter, null, project);
		console.setPrompt(makeInvitation());
		// Hands the console to the base class, which registers it and shows it.
		registerAndOpenConsole(console);
		return console;
	}

	public void resourceChanged(IResourceChangeEvent event) {
		switch (event.getType()) {
		// On PRE_CLOSE the event resource is the project about to close; consoles of other
		// projects stay open, and all other event types are ignored.
		case IResourceChangeEvent.PRE_CLOSE:
			final IResource res = event.getResource();
			if (res instanceof IProject) {
				final ScriptConsoleManager manager = ScriptConsoleManager
						.getInstance();
				final IScriptConsole[] consoles = manager
						.getScriptConsoles(X3Console.CONSOLE_TYPE);
				for (final IScriptConsole c : consoles) {
					if (c instanceof X3Console) {
						if (res.equals(((X3Console) c).getProject())) {
							manager.close(c);
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

}
