/*
 * Builds the project property page for X3 settings and saves them when the dialog is confirmed.
 * createContents wraps everything in a margin-free grid composite, then createSyntaxPage adds a
 * title and a two-column area where X3ProjectPropertiesContent draws its controls for the project
 * adapted from the page element. performOk saves those values into that project and asks
 * StatusDecorator to refresh decorations. createContents must run before performOk, because the
 * content object is only set while the controls are built.
 */
package com.zenvonor.x3.xdt.common.ui;

import com.zenvonor.x3.xdt.common.ui.decorators.StatusDecorator;
import com.zenvonor.x3.xdt.common.ui.ui.X3ProjectPropertiesContent;
import com.zenvonor.x3.xdt.common.ui.ui.X3PropertyBasePage;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Handle elements on the X3 project property page
 */
public class X3WorkbenchPropertyPage extends X3PropertyBasePage {

	/**
	 * Public identifier of this property page; the NON-NLS marker keeps the string out of
	 * translation checks.
	 */
	public static final String PROPERTY_PAGE_ID = "com.zenvonor.x3.xdt.dltk.x3ProjectProperties"; //$NON-NLS-1$

	/**
	 * Set in createSyntaxPage during createContents and used by performOk, so it stays null until
	 * the page controls exist.
	 */
	private X3ProjectPropertiesContent projectPropertiesContent;
	
	/**
	 * Standard constructor
	 */
	public X3WorkbenchPropertyPage() {

		super();

	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		// Root composite handed back to the dialog; its zero margins stop the page from adding
		// extra space inside the dialog area.
		Composite contents= new Composite(parent, SWT.NONE);
		
		GridLayout layout= new GridLayout();			// initialization
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		contents.setLayout(layout);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
		
		// Controls are created before applyDialogFont runs, so the font reaches every child built
		// here.
		createSyntaxPage(contents);
		
		initialize();
		
		Dialog.applyDialogFont(contents);
		
		return contents;
		
	}
	
	private void initialize() {
		
	}

	/**
	 * Handle specific parameters for the X3 language
	 */
	private void createSyntaxPage(Composite parent) {

		Label title= new Label(parent, SWT.LEFT);
		
		title.setText(X3Messages.PROJECT_PROPERTY_PAGE_TITLE);
		title.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite editorComposite= new Composite(parent, SWT.NONE);
		
		GridLayout layout= new GridLayout();
		// Two columns with no margins; the grid data fills horizontally but does not grab extra
		// vertical space.
		layout.numColumns= 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);
		GridData gd= new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		editorComposite.setLayoutData(gd);
		
		// The project is adapted from the element the page was opened on; if the element does not
		// adapt, null is handed to the content object.
		IProject project= getElement().getAdapter(IProject.class);
		projectPropertiesContent= new X3ProjectPropertiesContent(editorComposite, this, project);
		projectPropertiesContent.createContent();
	
	}
	
	/**
	 * Check that is a property page
	 * @return true if it is a property page
	 */
	public boolean isPropertyPage() {
		// A page opened on a resource has a non-null element, which is what makes it a property
		// page here.
		if(getElement() != null) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk() {
		
		// The base result comes first, and project values are saved only when it is true.
		boolean result= super.performOk();
		
		IProject project= getElement().getAdapter(IProject.class);
		
		// After saving, all status decorations are refreshed so the resource icons reflect the new
		// project settings.
		if(result && isPropertyPage() && project != null) {
			projectPropertiesContent.saveValues(project);
			StatusDecorator.refresh();
		}
		
		return result;
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#getPreferenceStore()
	 */
	public IPreferenceStore getPreferenceStore() {
		// Page values use the common UI plugin's preference store; project-specific values go
		// through saveValues instead.
		return CommonUIPlugin.getDefault().getPreferenceStore();
		
	}
	
}
