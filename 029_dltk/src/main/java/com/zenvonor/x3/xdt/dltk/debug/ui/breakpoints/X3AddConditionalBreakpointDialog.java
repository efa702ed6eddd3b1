/*
 * A SelectionDialog whose content area holds a script source editor, set up through the DLTK UI
 * language toolkit registered for the nature of the x3Model debug model. The constructor resolves
 * the toolkit, and createExpressionEditor uses it for the preference store, the partitioning and
 * the viewer configuration. When OK is pressed, the editor text becomes the single element of the
 * selection result, which the add-conditional-breakpoint action reads. The shell size is fixed by
 * overriding the constrained bounds.
 */
package com.zenvonor.x3.xdt.dltk.debug.ui.breakpoints;

import com.zenvonor.x3.xdt.dltk.internal.debug.ui.Messages;

import org.eclipse.dltk.debug.core.ScriptDebugManager;
import org.eclipse.dltk.internal.ui.editor.ScriptSourceViewer;
import org.eclipse.dltk.ui.DLTKUILanguageManager;
import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class X3AddConditionalBreakpointDialog extends SelectionDialog 
{
    /**
     * Fixed shell size in pixels, applied by getConstrainedShellBounds in place of the preferred
     * size.
     */
    private final static int dialogWidth = 400;
    private final static int dialogHeight = 300;
    
    private IDLTKUILanguageToolkit fToolkit;
    private ScriptSourceViewer expressionViewer;

    public X3AddConditionalBreakpointDialog(Shell parent) 
    {
        super(parent);

        // The toolkit must be resolved here, before createDialogArea runs. createExpressionEditor
        // dereferences fToolkit, so a nature with no registered toolkit fails there.
        String natureId = ScriptDebugManager.getInstance().getNatureByDebugModel(getDebugModelId());
        fToolkit = DLTKUILanguageManager.getLanguageToolkit(natureId);
    }

    /**
     * Keeps the preferred position but replaces its size; for example, preferred bounds (10, 20,
     * 600, 500) become (10, 20, 400, 300).
     */
    protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) 
    {
        return new Rectangle(preferredSize.x, preferredSize.y, dialogWidth, dialogHeight);
    }
    protected String getDebugModelId() 
    {
        return "com.zenvonor.x3.xdt.dltk.debug.x3Model"; //$NON-NLS-1$
    }
    @Override
    protected Control createDialogArea(Composite parent) 
    {
        Composite area = (Composite) super.createDialogArea(parent);
        
        // The editor group is added inside the composite built by the superclass, below its
        // message area, and fills the remaining space.
        createExpressionEditor(area);

        return area;
    }
    protected void createExpressionEditor(Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label expressionTitle = new Label(group, SWT.NONE);
        expressionTitle.setText(Messages.X3Breakpoint_condition_title + " :");

        // The null vertical and overview ruler arguments mean the viewer shows no rulers; coloring
        // preferences come from the toolkit's store.
        expressionViewer = new ScriptSourceViewer(group, null,
                null, false, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL,
                fToolkit.getPreferenceStore());

        IDocument document = new Document();
        // The partitioner is installed with the toolkit's partitioning id so the document is split
        // the same way the source viewer configuration expects.
        fToolkit.getTextTools().setupDocumentPartitioner(document,
                fToolkit.getPartitioningId());

        ScriptSourceViewerConfiguration config = fToolkit.createSourceViewerConfiguration();
        expressionViewer.configure(config);
        expressionViewer.setDocument(document);

        expressionViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    @Override
    protected void okPressed()
    {
        // The text must be read before super.okPressed closes the dialog and disposes the viewer.
        String expression = expressionViewer.getDocument().get();        
        setSelectionResult(new String[] { expression });
        super.okPressed();
    }
}
