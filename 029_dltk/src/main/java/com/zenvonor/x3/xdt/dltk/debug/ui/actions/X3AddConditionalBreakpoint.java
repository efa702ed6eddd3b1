/*
 * An action that can sit in a view or a workbench window. It asks the user for a condition
 * expression in a dialog, then checks whether any breakpoint of the x3Model debug model already
 * carries exactly that expression. If none does, it schedules a background job that creates a
 * conditional breakpoint on the workspace root. A CoreException from the duplicate scan shows an
 * error dialog, while one raised inside the job becomes the job's returned status. The lifecycle
 * methods are empty, so no state is kept between runs.
 */
package com.zenvonor.x3.xdt.dltk.debug.ui.actions;

import com.zenvonor.x3.xdt.dltk.debug.ui.breakpoints.X3AddConditionalBreakpointDialog;
import com.zenvonor.x3.xdt.dltk.debug.ui.breakpoints.X3BreakpointUtils;
import com.zenvonor.x3.xdt.dltk.internal.debug.ui.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.dltk.debug.core.ScriptDebugManager;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;
import org.eclipse.dltk.debug.ui.DLTKDebugUIPlugin;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.SelectionDialog;

public class X3AddConditionalBreakpoint implements IViewActionDelegate,
        IWorkbenchWindowActionDelegate 
{
    /**
     * Key of the condition entry stored in the dialog settings section; getDialogSettings seeds it
     * with an empty string.
     */
    public static final String CONDITION = "condition"; //$NON-NLS-1$
    /**
     * Name of the dialog settings section looked up, or created, under the DLTK debug UI plugin's
     * settings.
     */
    public static final String DIALOG_SETTINGS = "AddConditionalBrkpDialog"; //$NON-NLS-1$

    public void run(IAction action) 
    {
        ScriptDebugManager.getInstance().getNatureByDebugModel(getDebugModelId());

        // Called for its side effect: on first use this creates the section with an empty
        // condition entry.
        getDialogSettings();

        Shell shell = DLTKUIPlugin.getActiveWorkbenchShell();

        X3AddConditionalBreakpointDialog dialog = new X3AddConditionalBreakpointDialog(
                shell);
        dialog.setMessage(Messages.X3AddConditionalBrkpDialog_title);
        dialog.setTitle(Messages.X3AddConditionalBrkpDialog_title);
        if (dialog.open() == SelectionDialog.OK) 
        {
            Object[] types = dialog.getResult();

            if (types != null && types.length > 0) 
            {
                Object[] results = dialog.getResult();
                if (results != null && results.length > 0) 
                {
                    try 
                    {
                        // The dialog's okPressed stores the editor text as a one-element String
                        // array, so the cast holds; an empty editor yields "" here rather than no
                        // result.
                        String expression = (String) results[0];
                        createBreakpoint(expression);
                    } 
                    catch (CoreException e) 
                    {
                        // Only failures from the synchronous duplicate scan reach this dialog;
                        // errors inside the scheduled job surface through the job status instead.
                        DLTKDebugUIPlugin
                                .errorDialog(
                                        Messages.X3AddBreakpointAction_unableToCreateBreakpoint,
                                        e.getStatus());
                    }
                }
            }
        }
    }

    /**
     * Returns the named section, creating it and its empty condition entry when absent, so later
     * reads of CONDITION find a key.
     */
    private IDialogSettings getDialogSettings() 
    {
        IDialogSettings allSetttings = DLTKDebugUIPlugin.getDefault()
                .getDialogSettings();
        IDialogSettings section = allSetttings.getSection(DIALOG_SETTINGS);
        if (section == null) 
        {
            section = allSetttings.addNewSection(DIALOG_SETTINGS);
            section.put(CONDITION, ""); //$NON-NLS-1$
        }
        return section;
    }

    /**
     * Creation is skipped when an existing breakpoint of this model has an equal expression
     * (compared with equals, so case and whitespace matter). A null expression never matches, so
     * creation still goes ahead.
     */
    private void createBreakpoint(String expression) throws CoreException 
    {
        IBreakpoint[] breakpoints = DebugPlugin.getDefault()
                .getBreakpointManager().getBreakpoints(getDebugModelId());
        boolean exists = false;
        for (int j = 0; j < breakpoints.length; j++) 
        {
            // Assumes every breakpoint registered under this model id is an IScriptBreakpoint; any
            // other type would throw ClassCastException here.
            IScriptBreakpoint breakpoint = (IScriptBreakpoint) breakpoints[j];
            if (expression != null && expression.equals(breakpoint.getExpression())) 
            {
                exists = true;
                break;
            }
        }

        if (!exists) 
        {
            // Creation runs off the UI thread. The duplicate check above has already finished by
            // the time the job executes.
            Job job = new Job(Messages.X3AddConditionalBrkpDialog_title) 
            {
                protected IStatus run(IProgressMonitor monitor) 
                {
                    try 
                    {
                        // The workspace root is the resource the breakpoint is attached to, not
                        // any particular source file.
                        IResource resource = getWorkspaceRoot();
                        X3BreakpointUtils.addConditionalBreakpoint(
                                getDebugModelId(), resource, expression);
                        return Status.OK_STATUS;
                    } 
                    catch (CoreException e) 
                    {
                        // Returning the exception's status lets the job framework report the
                        // failure instead of throwing it.
                        return e.getStatus();
                    }
                }
            };
            job.schedule();
        }
    }

    /**
     * The four lifecycle callbacks do nothing, and the selection is ignored, because run needs
     * neither the view, the window nor the selection.
     */
    public void init(IViewPart view) 
    {
    }

    public void selectionChanged(IAction action, ISelection selection) 
    {
    }

    public void dispose() 
    {
    }

    public void init(IWorkbenchWindow window) 
    {
    }

    /**
     * The same literal model id appears in the dialog and the debug UI toolkit; the three must
     * stay equal, or the lookup and the creation target different models.
     */
    protected String getDebugModelId() 
    {
        return "com.zenvonor.x3.xdt.dltk.debug.x3Model"; //$NON-NLS-1$
    }
    private static IWorkspaceRoot getWorkspaceRoot() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }
}
