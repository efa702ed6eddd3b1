/*
 * Shows a resizable JFace dialog that collects credentials for a host described by an
 * ICredentialsContext, in either Basic or Connected App mode. Callers go through the static login
 * or changeCredentials methods, which seed the dialog from the context's original credentials,
 * open it modally, and return the context's credentials on OK or null otherwise. createDialogArea
 * builds the widgets. The mode combo then drives updateClientIdVisibility, which swaps the client
 * ID row and the password/client secret label, with the shared updating flag blocking re-entry. On
 * OK with a non-empty user, the edited values go into the context and, when savePassword holds,
 * are saved, and any save failure is shown in an error dialog.
 */
package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.connector.AuthenticationMode;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.ICredentialsContext;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.ui.X3DialogHelper;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class X3CredentialsDialog extends X3StatusDialog {
    private Text user;
    private Text password;
    private Text password2;
    private Combo authModeCombo;
    private Text clientId;
    private Label clientIdLabel;
    private Label passwordLabel;
    private Label password2Label;
    private Button rememberPassword;
    private Button forgotMe;
    private ICredentialsContext context;
    /**
     * True when the original credentials carry a non-empty user. It decides whether the user field
     * is prefilled and whether focus starts on the password or the user field.
     */
    private boolean isUserSet;
    /**
     * When true, a "Remember password" checkbox is added. The two-argument constructor passes
     * false.
     */
    private boolean saveOption;
    /**
     * Starts true, so okPressed saves unless the checkbox exists and has been cleared.
     */
    private boolean savePassword = true;

    /**
     * Set by changeCredentials() after construction but before open(), so createDialogArea and
     * initializeBounds both see it. It adds the confirmation field, puts the status line above the
     * buttons and raises the minimum height from 10 to 13 characters.
     */
    private boolean changeCredentials = false;
    
    private Credentials initialCredentials;

    /**
     * This constructor leaves context and initialCredentials unset, and createDialogArea reads
     * both, so they must be in place before the dialog opens.
     */
    public X3CredentialsDialog(Shell parentShell) {
        super(parentShell);
    }

    private X3CredentialsDialog(IShellProvider parentShell, ICredentialsContext context) {
        this(parentShell, context, false);
    }

    private X3CredentialsDialog(IShellProvider parentShell, ICredentialsContext context, boolean saveOption) {
        this(parentShell.getShell());
        this.context = context;
        // A missing original falls back to an empty Credentials, so the getters used in
        // createDialogArea are called on a real object.
        initialCredentials = (context.getOriginalCredentials() == null) ? new Credentials() : context.getOriginalCredentials();
        isUserSet = initialCredentials.getUser() != null && !initialCredentials.getUser().isEmpty();
        this.saveOption = saveOption;
    }

    @Override
    protected int getDialogBoundsStrategy() {
        return DIALOG_PERSISTLOCATION;
    }
    
    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        // do not share the location with other dialogs
        IDialogSettings settings = CommonUIPlugin.getDefault().getDialogSettings();
        // The section is keyed by the runtime class name, so a subclass keeps its own remembered
        // location.
        String sectionName = getClass().getName();
        IDialogSettings section = settings.getSection(sectionName);
        if (section == null) {
            section = settings.addNewSection(sectionName);
        }
        return section;
    }
    
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The minimum is 60 characters wide and 10 characters tall, or 13 tall in change mode to
        // make room for the confirmation row.
        getShell().setMinimumSize(convertWidthInCharsToPixels(60), convertHeightInCharsToPixels(changeCredentials ? 13 : 10));
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.setStatusLineAboveButtons(changeCredentials);
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false/*not equals column widths*/));
        getShell().setText(changeCredentials ? "Change your authentification" : "Authentification");

        // auth mode
        List<String> items = new ArrayList<String>();
        items.add("Basic");
        items.add("Connected App");
        // Item order matters: getAuthMode and setAuthMode map index 1 to Connected App and any
        // other index to Basic.
        authModeCombo = X3DialogHelper.addComboBox(composite, "Mode", items, "", 12); 
        setAuthMode(initialCredentials.getAuthMode());
        authModeCombo.addSelectionListener(new SelectionListener() {            
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Firing a Modify event on password re-runs the match check. Switching to
                // Connected App clears a mismatch error, and switching back to Basic evaluates it
                // again.
                if (!updating) {
                    updateClientIdVisibility();
                    if (changeCredentials) {
                        password.notifyListeners(SWT.Modify, null);
                    }
                }
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                if (!updating) {
                    updateClientIdVisibility();
                    if (changeCredentials) {
                        password.notifyListeners(SWT.Modify, null);
                    }
                }
            }
        });
        
        // data
        Label uriLabel = new Label(composite, SWT.NONE);
        uriLabel.setText("Host");
        Text uriText = new Text(composite, SWT.READ_ONLY);
        uriText.setText(context.getHost());
        Label userLabel = new Label(composite, SWT.NONE);
        userLabel.setText(context.getLoginLabel());
        int style = SWT.BORDER;
        this.user = new Text(composite, style);
        if (isUserSet) {
            user.setText(initialCredentials.getUser());
        }

        GridDataFactory.fillDefaults().grab(true, false).applyTo(user);
        clientIdLabel = new Label(composite, SWT.NONE);
        clientIdLabel.setText("Client ID");        
        clientId = new Text(composite, SWT.BORDER);
        if (initialCredentials.getClientId() != null) {
            clientId.setText(initialCredentials.getClientId());
        }
        GridDataFactory.fillDefaults().grab(true, false).applyTo(clientId);
        
        passwordLabel = new Label(composite, SWT.NONE);
        passwordLabel.setText("Password");
        password = new Text(composite, SWT.PASSWORD | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(password);
        
        // The confirmation widgets exist only in change mode. Otherwise password2 stays null,
        // which is why updateClientIdVisibility checks it.
        if (changeCredentials) {
        	password2Label = new Label(composite, SWT.NONE);
        	password2Label.setText("Confirm Password");
            password2 = new Text(composite, SWT.PASSWORD | SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(password2);
            ModifyListener verif = new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    if (updating) {
                        return;
                    }
                    // Only Basic mode compares the two fields; for example "abc" against "abd"
                    // reports "Password mismatch". Connected App hides the confirmation, so its
                    // status is always OK.
                    if(getAuthMode() == Credentials.BASIC_MODE) {
                        if (!password.getText().equals(password2.getText())) {
                        	updateStatus(new StatusInfo(IStatus.ERROR, "Password mismatch"));
                        } else {
                        	updateStatus(StatusInfo.OK_STATUS);
                        }
                    } else {
                    	updateStatus(StatusInfo.OK_STATUS);
                    }
                }
            };

            password.addModifyListener(verif);
            password2.addModifyListener(verif);
        }
        if (saveOption) {
            rememberPassword = new Button(composite, SWT.CHECK);
            rememberPassword.setText("Remember password");
            GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(rememberPassword);
            rememberPassword.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Keeps savePassword in step with the checkbox for okPressed.
                    savePassword = rememberPassword.getSelection();
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    savePassword = rememberPassword.getSelection();
                }
            });
        }
        forgotMe = new Button(composite, SWT.PUSH);
        forgotMe.setText("Forgot me");
        GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.BEGINNING).applyTo(forgotMe);
        forgotMe.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Uses the values currently typed, not the initial credentials, to clear stored
                // data under the context's secure node path. The dialog stays open afterwards.
                Credentials cred = getEditedCredentials();
                cred.forgot(context.getSecureNodePath());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Runs after the current event processing, once the dialog is built. The isDisposed check
        // skips the work if the dialog has already closed.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!composite.isDisposed()) {
                    if (isUserSet) {
                        password.setFocus();
                    } else {
                        user.setFocus();
                    }
                    updateClientIdVisibility();
                }
            }
        });
        return composite;
    }

    /**
     * Shared by setAuthMode, the combo and Modify listeners and updateClientIdVisibility, so
     * events raised during a programmatic change or relayout are ignored.
     */
    private boolean updating = false;
    private void updateClientIdVisibility() {
        if (updating) {
            return;
        }
        try {
            updating = true;        
            boolean isConnectedApp = getAuthMode() == Credentials.CONNECTED_APP_MODE;
            passwordLabel.setText(isConnectedApp ? "Client Secret" : "Password");
            clientIdLabel.setVisible(isConnectedApp);
            clientId.setVisible(isConnectedApp);
            // password2 is created only in change mode, hence the null checks before toggling it.
            if (changeCredentials && password2Label != null && password2 != null) {
                boolean showConfirmation = !isConnectedApp;
                password2Label.setVisible(showConfirmation);
                password2.setVisible(showConfirmation);
            }
            Composite parent = clientIdLabel.getParent();
            parent.layout(true, true);
            // pack shrinks the shell to its preferred size after rows are hidden or shown. The
            // next line grows it back to at least the minimum; for example, a packed width
            // narrower than 60 characters is widened to 60 characters.
            getShell().pack();
            getShell().setSize(Math.max(getShell().getSize().x, convertWidthInCharsToPixels(60)), Math.max(getShell().getSize().y, convertHeightInCharsToPixels(changeCredentials ? 13 : 10)));
        } finally {
            updating = false;
        }
    }
    
    public static Credentials login(IShellProvider parentShell, ICredentialsContext context) {
        // A null provider falls back to the active workbench window, which the cast below treats
        // as the shell provider.
        Object o = parentShell;
        if(o == null) {
            o = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }

        X3CredentialsDialog dialog = new X3CredentialsDialog((IShellProvider) o, context);
        if (dialog.open() == Window.OK) {
            // Returns whatever the context now holds. okPressed replaced it only if the user field
            // was non-empty.
            return dialog.context.getCredentials();
        }
        return null;
    }
    
    public static Credentials changeCredentials(IShellProvider parentShell, ICredentialsContext context) {
    	Object o = parentShell;
        if(o == null) {
            o = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }

        X3CredentialsDialog dialog = new X3CredentialsDialog((IShellProvider) o, context);
        // Must be set before open(), because createDialogArea and initializeBounds read it while
        // building the dialog.
        dialog.changeCredentials = true;
        if (dialog.open() == Window.OK) {
            return dialog.context.getCredentials();
        }
        return null;
    }

    @Override
    protected void okPressed() {
        // With an empty user field the context is left untouched, yet the dialog still closes with
        // OK.
        if (user.getText().length() > 0) {
            context.setCredentials(getEditedCredentials());
            if (savePassword) {
                context.saveCredentials();
                // The context's status is checked after saving, and a non-OK status is reported to
                // the user without keeping the dialog open.
                if (context.getStatus() != null && !context.getStatus().isOK()) {
                    ErrorDialog.openError(getShell(), "Save error", "An error occured during saving credentials", context.getStatus());
                }
            }
        }
        super.okPressed();
    }
    
    private Credentials getEditedCredentials() {
        // The client ID is read even in Basic mode, where its field is hidden but may still hold
        // text.
        return new Credentials(user.getText(), clientId.getText(), password.getText(), getAuthMode());
    }
    
    private AuthenticationMode getAuthMode() {
        int index = authModeCombo.getSelectionIndex();
        // A selection index of -1 (nothing selected) also maps to Basic.
        return index == 1 ? Credentials.CONNECTED_APP_MODE : Credentials.BASIC_MODE;
    }
    
    private void setAuthMode(AuthenticationMode authMode) {
        // The flag is raised around the selection so listeners that test updating ignore this
        // programmatic change.
        updating = true;
        try {
            authModeCombo.select(authMode == Credentials.CONNECTED_APP_MODE ? 1 : 0);
        } finally {
            updating = false;
        }
    }
    
}
