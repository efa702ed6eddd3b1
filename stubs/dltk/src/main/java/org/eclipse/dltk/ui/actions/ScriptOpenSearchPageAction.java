package org.eclipse.dltk.ui.actions;

import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptOpenSearchPageAction implements org.eclipse.ui.IWorkbenchWindowActionDelegate {
	/** The workbench command that opens the search dialog on a page. */
	public static final String OPEN_SEARCH_DIALOG = "org.eclipse.search.ui.openSearchDialog";

	private IWorkbenchWindow window;

	protected abstract String getSearchPageId();

	public void init(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}

	/** Opens the search dialog on the page of this language. */
	public void run(IAction action) {
		ICommandService commands = window.getService(ICommandService.class);
		IHandlerService handlers = window.getService(IHandlerService.class);
		try {
			ParameterizedCommand command = ParameterizedCommand.generateCommand(commands.getCommand(OPEN_SEARCH_DIALOG),
					Collections.singletonMap("searchPageId", getSearchPageId()));
			handlers.executeCommand(command, null);
		} catch (CommandException e) {
			org.eclipse.dltk.ui.DLTKUIPlugin.log(e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
