/*
 * Creates an X3 script project through three pages: the DLTK name and location page with no
 * interpreter required, its build path page, and an X3 connection properties page seeded from an
 * X3ConnectionConfig. At init the project name is derived from that config's dataset, server and
 * port. On finish the base wizard creates the project, then the properties page checks its fields
 * and tests the connection. The properties are saved into the new project only when connected;
 * otherwise finish reports failure. openWizard performs init before opening the dialog.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.wizards;

import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.wizards.IProjectWizardInitializer;
import org.eclipse.dltk.ui.wizards.ProjectWizard;
import org.eclipse.dltk.ui.wizards.ProjectWizardFirstPage;
import org.eclipse.dltk.ui.wizards.ProjectWizardSecondPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents the X3 Project Creation wizard (with the X3 properties page)
 * 
 *
 */
public class X3ProjectCreationWizard extends ProjectWizard {
    
    /**
     * init must run before the dialog opens because it seeds the project name; WizardDialog.open
     * blocks until the user finishes or cancels.
     */
    public static void openWizard(X3ProjectCreationWizard wizard, Shell shell, IStructuredSelection selection) {
        wizard.init(PlatformUI.getWorkbench(), selection);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.open();
    }

    //--------------------------------------------------------------------
    // Public Attributes
    //--------------------------------------------------------------------
    public static final String ID_WIZARD = "com.zenvonor.x3.xdt.dltk.internal.ui.wizards.X3ProjectWizard";

    //--------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------
    private ProjectWizardFirstPage  fFirstPage;
    /**
     * The second page is built from the first one, so it works on the name and location entered
     * there.
     */
    private ProjectWizardSecondPage fSecondPage;
    private X3WizardNewProjectPropertiesPage projectX3PropertiesPage;
    /**
     * Never null after the default constructor, which uses EMPTY; setProjectName calls isEmpty on
     * its getters, so they must return non-null strings.
     */
    private final X3ConnectionConfig connectionConfig;

    //--------------------------------------------------------------------
    // Constructor(s)
    //--------------------------------------------------------------------
    public X3ProjectCreationWizard() {
        connectionConfig = X3ConnectionConfig.EMPTY;
        
        setDefaultPageImageDescriptor(X3PluginImages.DESC_WIZBAN_NEW_X3PROJECT);
        setDialogSettings(DLTKUIPlugin.getDefault().getDialogSettings());
        setWindowTitle(X3WizardMessages.ProjectCreationWizard_title);
    }
    
    /**
     * Uses the given config for the properties page and the project name; the rest of the setup
     * matches the default constructor.
     */
    public X3ProjectCreationWizard(X3ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
        
        setDefaultPageImageDescriptor(X3PluginImages.DESC_WIZBAN_NEW_X3PROJECT);
        setDialogSettings(DLTKUIPlugin.getDefault().getDialogSettings());
        setWindowTitle(X3WizardMessages.ProjectCreationWizard_title);
    }

    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.ProjectWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        // The project name is written only after the base init has run, so the wizard state it
        // uses is in place.
        super.init(workbench, currentSelection);
        setProjectName();
    }
    
    private void setProjectName() {
        IProjectWizardInitializer.IProjectWizardState state = getWizardState();
        // Builds dataset_server_port: dataset 'SEED', server 'alpha.beta' and port '1818' give
        // 'SEED_alpha_1818'. A missing part is skipped with its separator, except that the port's
        // '_' is added even when nothing precedes it, so port '1818' alone gives '_1818'.
        StringBuilder builder = new StringBuilder();
        String value = connectionConfig.getDataset();
        if (!value.isEmpty()) {
            builder.append(value);
        }
        value = connectionConfig.getServerName();
        if (!value.isEmpty()) {
            if (builder.length() > 0) {
                builder.append('_');
            }
            // Only the text before the first dot of the server name is kept, so 'alpha.beta'
            // contributes 'alpha'.
            String[] segments = value.split("\\.");
            builder.append(segments[0]);
        }
        value = connectionConfig.getPortAsString();
        if (!value.isEmpty()) {
            builder.append('_');
            builder.append(value);
        }
        
        String projectName = builder.toString();
        // If all three parts are empty, the name set here is the empty string.
        state.setProjectName(projectName);
    }

    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.ProjectWizard#addPages()
     */
    @Override
    public void addPages() {
        super.addPages();

        // Pages 1 and 2
        fFirstPage = new ProjectWizardFirstPage() {
            // Overrides the first page so no interpreter has to be chosen before moving on.
            @Override
            protected boolean interpeterRequired() {
                return false;
            }
        };
        fFirstPage.setTitle(X3WizardMessages.ProjectCreationWizardFirstPage_title);
        fFirstPage.setDescription(X3WizardMessages.ProjectCreationWizardFirstPage_description);
        addPage(fFirstPage);
        fSecondPage = new ProjectWizardSecondPage(fFirstPage);
        addPage(fSecondPage);

        // Project properties page
        projectX3PropertiesPage = new X3WizardNewProjectPropertiesPage(X3Messages.WIZARD_NEW_PROJECT_PAGE1_TITLE, connectionConfig);
        projectX3PropertiesPage.setTitle(X3Messages.PROJECT_PROPERTY_PAGE_TITLE);
        projectX3PropertiesPage.setImageDescriptor(X3PluginImages.DESC_WIZBAN_NEW_X3PROJECT);
        projectX3PropertiesPage.setDescription(X3Messages.WIZARD_NEW_PROJECT_DESCRIPTION);
        // Added last, so the properties page comes after the two DLTK pages; it receives the same
        // config that formed the project name.
        addPage(projectX3PropertiesPage);
    }
    
    //--------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.dltk.ui.wizards.ProjectWizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        boolean res = super.performFinish(); // Creates the empty project : the finalize will be stored in projectX3PropertiesPage
        if (res) {
            // Finalize project if it was created without errors
            IProject project = getCreatedElement().getProject();
            
            EditorHelper.showHourglassCursor(getShell());
            // openConnection checks the fields and queries X3SessionManager; the status message is
            // shown as the page error, and the finish fails when not connected.
            if (projectX3PropertiesPage.openConnection()) {
                // Save the project properties once the connection succeeded
                projectX3PropertiesPage.getProjectPropertiesContent().saveValues(project);
            } else {
                res = false;
            }
            // The cursor is restored on both connection outcomes.
            EditorHelper.showNormalCursor(getShell());
        }
        return res;
    }

    @Override
    public String getScriptNature() {
        // This is the same nature id that X3FileCreationPage requires as its target nature.
        return "com.zenvonor.x3.xdt.ui.x3nature";
    }
}
