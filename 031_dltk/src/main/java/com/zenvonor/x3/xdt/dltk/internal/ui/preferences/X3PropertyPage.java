/*
 * Shows read-only information about an X3 project's folder on a property page, filled in after the
 * page opens. createContents builds a link to the project properties page, a group of info lines
 * holding "[...]" placeholders and a hidden metadata group, then schedules an X3SessionJob. The
 * job parses the session's folder info into a map it shares with a Runnable posted to the display
 * thread, which copies the values into the text fields. getProductUpdate builds the text of the
 * first info line from the version and patch values.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.ui.X3DialogHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3PropertyBasePage;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * X3 project page and properties
 */
public class X3PropertyPage extends X3PropertyBasePage {
	
	// Key for properties stored in folders
	private static String FOLDER_PROPERTY_VERSION = "VER";
	/**
	 * Each key matches the first part of a pair in the folder info string and is preloaded in
	 * createContents.
	 */
	private static String FOLDER_PROPERTY_RELEASE = "REL";
	private static String FOLDER_PROPERTY_NUM_PATCH = "PCH";
	private static String FOLDER_PROPERTY_PROCESS_SVR = "PROSVR";
	private static String FOLDER_PROPERTY_SOLUTION = "SOL";
	private static String FOLDER_PROPERTY_SOLUTION_VER = "SOLVER";
	private static String FOLDER_PROPERTY_SOLUTION_ADR = "SOLADR";
	private static String FOLDER_PROPERTY_REPO_META = "REPOMETA";
	private static String FOLDER_PROPERTY_BRANCH = "BRANCH";
	
	public X3PropertyPage() {
		super();
		// The page only displays values, so it needs no Restore Defaults or Apply buttons; JFace
		// requires this call before the page's controls are created.
		this.noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		
		// Main container
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		// Link
		Link link = new Link(composite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.widthHint = 450;
		link.setLayoutData(data);
		link.setText(X3UIMessages.X3PropertyPage_ProjectLink_Text);
		link.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Switches the open preference dialog to the page with this id; the cast relies on
				// the container being a workbench preference container.
				IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
				container.openPage("com.zenvonor.x3.xdt.dltk.x3ProjectProperties", null);
				
			}
		});
		
		// Blank separator
		Label blank = new Label(composite, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.widthHint = 100;
		blank.setLayoutData(data);
		
		// Project information
		final Group group = X3DialogHelper.addGroup(composite, X3PreferencesMessages.ProjectProperties, false, 2, 250);
		final Text versionReleaseText = X3DialogHelper.addInfoLine(group, X3PreferencesMessages.ProjectPropertiesProductUpdate, "[...]", false);
		final Text applicationVersionText = X3DialogHelper.addInfoLine(group, X3PreferencesMessages.ProjectPropertiesApplication, "[...]", false);
		final Text processServerText = X3DialogHelper.addInfoLine(group, X3PreferencesMessages.ProjectPropertiesProcessServer, "[...]", false);
		final Text solutionText = X3DialogHelper.addInfoLine(group, X3PreferencesMessages.ProjectPropertiesSolution, "[...]", false);
		final Text solutionAddressText = X3DialogHelper.addInfoLine(group, X3PreferencesMessages.ProjectPropertiesSolutionAddress, "[...]", false); 

		// Metadata information
		final Group groupMeta = X3DialogHelper.addGroup(composite, "Metadata", false, 2, 250);
		final Text branchText = X3DialogHelper.addInfoLine(groupMeta, X3PreferencesMessages.ProjectPropertiesBranch, "[...]", false);
		// Stays hidden until the job finds a non-empty branch name.
		groupMeta.setVisible(false);
		
		// Start session request
		final HashMap<String, String> properties = new HashMap<String, String>();
		IProject project = this.getElement().getAdapter(IProject.class);
		properties.put(FOLDER_PROPERTY_PROCESS_SVR, XdtResourceHelper.getEngineVersion(project));
		properties.put(FOLDER_PROPERTY_VERSION, "");
		properties.put(FOLDER_PROPERTY_RELEASE, "");
		properties.put(FOLDER_PROPERTY_NUM_PATCH, "");
		properties.put(FOLDER_PROPERTY_SOLUTION, "");
		properties.put(FOLDER_PROPERTY_SOLUTION_VER, "");
		properties.put(FOLDER_PROPERTY_SOLUTION_ADR, "");
		properties.put(FOLDER_PROPERTY_REPO_META, "");
		properties.put(FOLDER_PROPERTY_BRANCH, "");
		X3SessionJob job = new X3SessionJob(project, "Getting folder info") {
			
			@Override
	        protected IStatus run(IProgressMonitor monitor) {
				
				// Folder info is a form-feed separated list of backspace separated key/value pairs
				if (session != null && session.isValid()) {
					String values = session.getX3Session().getFolderInfo();
					if (values != null && !values.isEmpty()) {
						String[] value = values.split("\f");
						for (String pair : value) {
							// For example "SOL\bABC" gives key SOL and value ABC; a pair without a
							// backspace is dropped, text after a second backspace is ignored, and
							// a repeated key keeps its last value.
							String[] element = pair.split("\b");
							if (element.length > 1) {
								properties.put(element[0], element[1]);
							}
						}
						// The metadata is handed to the session's environment info, and the branch
						// name is read back from the parsed result.
						if (!properties.get(FOLDER_PROPERTY_REPO_META).isEmpty()) {
							session.getX3Session().getEnvInfo().setMetadata(properties.get(FOLDER_PROPERTY_REPO_META));
							properties.put(FOLDER_PROPERTY_BRANCH, session.getX3Session().getEnvInfo().getMetadata().branch.name);
						}
					}
				}
				
				// Display values in UI
				Display.getDefault().asyncExec(new Runnable() {
			
					// Widgets may only be touched on the display thread; this runs even without a
					// valid session, replacing the placeholders with the preloaded values.
					public void run() {

						String versionRelease = "";
						
						// Returned values for folder
						String version = properties.get(FOLDER_PROPERTY_VERSION);
						String release = properties.get(FOLDER_PROPERTY_RELEASE);
						String numpatch = properties.get(FOLDER_PROPERTY_NUM_PATCH);
						// When version is empty the application line is left blank instead of
						// binding these four values.
						String route = properties.get(FOLDER_PROPERTY_SOLUTION_VER);
						
						// Application version
						String appVersion = version != null && !version.isEmpty()?NLS.bind(X3PreferencesMessages.ProjectPropertiesApplicationValue, new String[] {version, release, numpatch, route}):versionRelease; 

						// Update
						if (!composite.isDisposed()) {
							// Set data
							versionReleaseText.setText(getProductUpdate(version, numpatch));
							// The isDisposed check above skips these writes if the page was closed
							// while the job ran.
							applicationVersionText.setText(appVersion);
							processServerText.setText(properties.get(FOLDER_PROPERTY_PROCESS_SVR));
							solutionText.setText(properties.get(FOLDER_PROPERTY_SOLUTION));
							solutionAddressText.setText(properties.get(FOLDER_PROPERTY_SOLUTION_ADR));
							
							// Metadata
							String branchName = properties.get(FOLDER_PROPERTY_BRANCH);
							// With no repository metadata the branch keeps its preloaded empty
							// string, so the group stays hidden.
							if (!branchName.isEmpty()) {
								branchText.setText(branchName);
								groupMeta.setVisible(true);
							}
						}
					}
				});
				
		        return Status.OK_STATUS;
			}
			   
		};
		job.schedule();

		// Adjust size
		Dialog.applyDialogFont(composite);
		Shell shell = composite.getShell();
		// -1 is SWT.DEFAULT for both hints, giving the preferred size of the new contents; the
		// shell keeps its position, takes that size and cannot shrink below it.
		Point size = shell.computeSize(-1, -1 );
		Rectangle rect = shell.getBounds();
		shell.setBounds(rect.x, rect.y, size.x, size.y);
		shell.setMinimumSize(size.x, size.y);
		return composite;
	}
	
	/**
	 * A version containing a dot is returned unchanged; otherwise its second and third characters
	 * and the patch number form three parts, with "?" for gaps: "V12" with "5" gives "1.2.5",
	 * "V12" with "" gives "1.2.0", and "" with "" gives "?.?.?".
	 */
	private String getProductUpdate(String version, String numpatch) {
		if (version.indexOf(".") != -1) {
			return version;
		} else {
			return (version.length() > 1?version.charAt(1):"?") + "." + (version.length() > 2?version.charAt(2):"?") + "." + (numpatch.length() > 0?numpatch:(version.length() > 0?"0":"?"));
		}
	}
}
