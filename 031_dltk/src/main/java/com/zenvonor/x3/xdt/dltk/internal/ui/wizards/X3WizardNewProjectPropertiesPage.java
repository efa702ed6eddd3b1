package com.zenvonor.x3.xdt.dltk.internal.ui.wizards;

import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionStatus;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.ui.ui.X3ProjectPropertiesContent;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Class for "pages" of the project creation wizard.
 * This wizard wraps these steps together so adds X3 specificities to it :
 * <ol>
 * <li>creates the GroupBox corresponding to the group "project properties" : server name, port and dataset</li>
 * <li>sets a modify listener to these field to allow "next" button when project is completed</li>
 * <li>at finish, "open" the connection : if connected, the project is finalized. The data are checked.
 * 
 *
 */
public class X3WizardNewProjectPropertiesPage extends X3WizardPage {
    
    /**
     * This is the initial config given to the properties content; the values the user edits are
     * read back from projectPropertiesContent.
     */
    private final X3ConnectionConfig connectionConfig;
    private X3ProjectPropertiesContent projectPropertiesContent;

    //--------------------------------------------------------------------
    // Constructor(s)
    //--------------------------------------------------------------------
    
    /**
     * Constructor.
     */
    protected X3WizardNewProjectPropertiesPage(String pageName, X3ConnectionConfig connectionConfig) {
        super(pageName);
        this.connectionConfig = connectionConfig;
    }
    
    public X3ProjectPropertiesContent getProjectPropertiesContent() {
        return projectPropertiesContent;
    }
    
    //--------------------------------------------------------------------
    // Overridden methods
    //--------------------------------------------------------------------
    
    @Override
    public void createControl(Composite parent) {
        // Create the GUI
        final Composite composite = new Composite(parent, SWT.NONE);
        initializeDialogUnits(parent);
        composite.setLayout(new GridLayout());
        GridData gdata = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gdata);
        
        createProjectPropertiesGroup(composite);
        
        // Initialization and controls
        setPageComplete(validatePage());
        // Any message set during validation is cleared so that the page first appears without an
        // error.
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
        Dialog.applyDialogFont(composite);
    }

    //--------------------------------------------------------------------
    // Specific methods
    //--------------------------------------------------------------------

    /**
     *  For the connexion : Creates connexion creations (name, etc)
     *
     * @param     parent  
     */
    private final void createProjectPropertiesGroup(Composite parent) {
        projectPropertiesContent = X3ProjectPropertiesContent.create(parent, this, connectionConfig, textModifyListener);
    }
    
    //--------------------------------------------------------------------
    // Text modification listener
    //--------------------------------------------------------------------
    private final ModifyListener textModifyListener = new ModifyListener() {
        // Every edit re-checks that the fields are complete, without a connection test, and
        // enables or disables Next/Finish.
        public void modifyText(ModifyEvent e) {
            boolean valid = validatePage();
            setPageComplete(valid);
        }
    };

    
    //--------------------------------------------------------------------
    /** Validate the entered fields
     * 
     * @return true if all fields are valid, false otherwise
     * @category Control
     */
    protected boolean validatePage() {
        return isPageComplete();
    }
    
    @Override
    public boolean isPageComplete() {
        // The connection is never tested here, because isPageComplete is called often by the
        // wizard framework; the test would block the UI on every keystroke.
        return checkPage(false);
    }
    
    /**
     * Checks the entered fields and tests the connection.
     * @return true if the fields are complete and the connection succeeded
     */
    public boolean openConnection() {
        // The real connection attempt happens only when the wizard finishes.
        return checkPage(true);
    }
    
    public boolean checkPage(boolean checkConnection) {
        // This throws if it is called before createControl has built the content.
        if (!projectPropertiesContent.isComplete()) {
            return false;
        } else if (checkConnection) {
            X3ConnectionConfig config = projectPropertiesContent.getConnectionConfig();
            X3ConnectionStatus status = X3SessionManager.getConnectionStatus(config);

            // The status message is shown even when the connection succeeds, and it replaces any
            // earlier error.
            setErrorMessage(status.getMessage());
            return status.isConnected();
        } else {
            return true;
        }
    }
    
}
