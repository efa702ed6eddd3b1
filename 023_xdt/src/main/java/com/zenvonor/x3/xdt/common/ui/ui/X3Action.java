package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.ui.X3UiHelper;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for Workbench Menu Actions used by the Sage X3 XDT
 * tooling.
 * <p>
 * Extends the Platform Action implementation by adding
 * "run-against-selection" behavior:
 * </p>
 * <p>
 * This uses the most recently known Workbench selection as a source of
 * containers against which the action should be performed.
 * 
 */
public class X3Action extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * The selection we were last notified of.
	 */
	private ISelection lastSelection;

	/**
	 * Shell used as the parent for any dialog requiring it;
	 */
	private Shell parent;

	/**
	 * Instantiates a new, empty <code>X3Action</code>.
	 */
	public X3Action() {
		super();
	}

	/**
	 * Constructor used to create an {@link X3Action} with the given
	 * <var>text</var>.
	 * 
	 * @see org.eclipse.jface.action.Action#Action(String)
	 * 
	 * @param text
	 *            A human-readable label for this action
	 */
	public X3Action(String text) {
		super(text);
	}

	/**
	 * Constructor used to create an {@link X3Action} with the given
	 * <var>text</var>, endowed with the given <var>image</var>.
	 * 
	 * @see Action#Action(String, ImageDescriptor)
	 * 
	 * @param text
	 *            A human-readable label for this action.
	 * @param image
	 *            The {@link ImageDescriptor} for the image to associate with
	 *            this action.
	 */
	public X3Action(String text, ImageDescriptor image) {
		super(text, image);
	}

	/**
	 * Constructor used to create an {@link X3Action} with the given
	 * <var>text</var> and <var>styleMask</var>.
	 * 
	 * @see Action#Action(String, int)
	 * 
	 * @param text
	 *            A human-readable label for this action.
	 * @param styleMask
	 *            The already-determined style of this {@link X3Action} (e.g.,
	 *            {@link IAction#AS_CHECK_BOX}).
	 */
	public X3Action(String text, int styleMask) {
		super(text, styleMask);
	}

	/**
	 * Returns the last known selection in the currently active Workbench.
	 * 
	 * @return The last known Workbench {@link ISelection}.
	 */
	public ISelection getLastSelection() {
		return lastSelection;
	}

	/**
	 * Returns this {@link X3Action}'s parent Shell, if any.
	 * 
	 * @return the Shell which can act as a parent
	 */
	public Shell getParent() {
		return parent;
	}
	
	/**
	 * Enables the action if the {@linkplain EditorHelper#getCurrentProject() current project}
	 * exists and is accessible, and disables it otherwise.
	 * 
	 * @param action
	 *            The action being checked for status
	 * @param selection
	 *            The current selection (not used)
	 */
	protected void setProjectEnabled(IAction action, ISelection selection) {
        // The selection argument is ignored; enablement depends only on whether the current
        // project exists and is accessible.
        IProject project = EditorHelper.getCurrentProject();
        action.setEnabled(project != null && project.isAccessible());
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// With no active window or page the action quietly does nothing.
		final IWorkbenchWindow workbenchWindow = PlatformUI
				.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null)
			return;

		final IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null) {
			return;
		}

		// Stops here when the current project is not accessible; the helper is given the shell and
		// an "Action not available" text to use.
		if (!X3UiHelper.checkCurrentProjectAssessible(
				workbenchWindow.getShell(), "Action not available")) {
			return;
		}
		
		// The last recorded selection takes priority; the current container is the fallback when
		// the selection yields no container.
		IContainer container = EditorHelper.getContainerFromSelection(getLastSelection());
        if (container == null) {
            container = EditorHelper.getCurrentContainer();
        }
        
		// The container may still be null if neither source provides one; subclasses have to allow
		// for that.
		run(action, page, container);
	}

	/**
     * Container-specific method to be overridden by a derived class.
     * The default implementation does nothing.
     * 
     * @param page
     *            The {@link IWorkbenchPage} to be used
     * @param container
     *            The {@link IContainer} found from the last selection or the current container
     */
	protected void run(IWorkbenchPage page, IContainer container) {
    }
	
	/**
     * Action-specific variant of {@link #run(IWorkbenchPage, IContainer)}; the default implementation
     * ignores the <var>action</var> and delegates to it.
     *    
     *  @param action
     *            The {@link IAction} making the call, or <code>null</code>
     *  @param page
     *            The {@link IWorkbenchPage} to be used
     *  @param container
     *            The {@link IContainer} to be used
     */
	protected void run(IAction action, IWorkbenchPage page, IContainer container) {
        // Subclasses that need the IAction override this variant instead; the action is null when
        // started through run().
        run(page, container);
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		super.run();
		// When run as a plain Action there is no delegate IAction, so null is passed on.
		run(null);
	}

	/**
	 * Records the current selection so that subclasses can use the
	 * Workbench selection without having to pass an {@link ISelection} around.
	 * 
	 * @param selection
	 *            The current selection
	 */
	protected void saveSelection(ISelection selection) {
		lastSelection = selection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Stores the selection before updating enablement so a later run uses the selection that
		// enabled it.
		saveSelection(selection);
		IProject project = EditorHelper.getCurrentProject();
        action.setEnabled(project != null && project.isAccessible());
	}
	
	/*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
	public void dispose () {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
	 * )
	 */
	public void init(IWorkbenchWindow window) {
		// Sets the shell that getParent returns; it stays null until the workbench calls init.
		parent = window.getShell();
	}
}
