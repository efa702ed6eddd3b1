/*
 * Script console bound to one workspace project. The constructor names it after the project's X3
 * identifier and reloads the command history from the project's preferences. It then wires the
 * given interpreter, a hover for the project and a completion processor that queries that same
 * interpreter. The preferences node found by restoreState is kept in a field and reused by
 * saveState, which dispose calls. If no node was found, the history starts empty and is never
 * saved.
 */
package com.zenvonor.x3.xdt.dltk.internal.console.ui;

import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.dltk.console.ui.X3ConsoleUI;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.dltk.console.IScriptInterpreter;
import org.eclipse.dltk.console.ui.ScriptConsole;
import org.osgi.service.prefs.BackingStoreException;

public class X3Console extends ScriptConsole {
	public static final String CONSOLE_TYPE = "x3_console"; //$NON-NLS-1$
	private static final String CONSOLE_HISTORY = "x3.console.history"; //$NON-NLS-1$
	private final IProject project;

	private IEclipsePreferences preferences;

	public X3Console(IScriptInterpreter interpreter, String id, IProject project) {
		super(X3Messages.CONSOLE_TITLE, CONSOLE_TYPE, X3PluginImages.DESC_OBJS_X3_CONSOLE);
		// The project is assigned before setTitle and restoreState run, because both read it.
		this.project = project;
		setTitle();
		restoreState();
		setInterpreter(interpreter);
		setTextHover(new X3ConsoleTextHover(project));
		setContentAssistProcessor(new X3ConsoleCompletionProcessor(interpreter));
	}

	private void setTitle() {
		final StringBuilder builder = new StringBuilder();
		builder.append(X3Messages.CONSOLE_TITLE);
		builder.append(" ["); //$NON-NLS-1$
		builder.append(X3ProjectConfigHelper.getX3ProjectIdentifier(project));
		builder.append("]"); //$NON-NLS-1$
		setName(builder.toString());
	}

	public IProject getProject() {
		return project;
	}

	public void restoreState() {

		// The node is kept in the field so that saveState writes to the same preferences; a null
		// result leaves the history empty and turns saving off.
		preferences = X3ConsoleUI.getDefault().getPreferences(getProject());
		if (preferences == null) {
			return;
		}

		// A missing key yields the empty string, which is passed on to the history's restoreState.
		getHistory().restoreState(preferences.get(CONSOLE_HISTORY, "")); //$NON-NLS-1$
	}

	public void saveState() {
		if (preferences != null) {
			preferences.put(CONSOLE_HISTORY, getHistory().saveState());
			// The history is always put into the node, but flush is skipped while the workspace
			// tree is locked, so the value then stays unflushed in the node.
			if (!getProject().getWorkspace().isTreeLocked()) {
				try {
					preferences.flush();
				} catch (BackingStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void dispose() {
		// The history is saved first, before the base class disposes the console.
		saveState();
		super.dispose();
	}

}
