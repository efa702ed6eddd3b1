package org.eclipse.dltk.ui.wizards;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.DLTKLanguageManager;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IScriptFolder;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class NewSourceModulePage extends org.eclipse.jface.wizard.WizardPage {
	protected static final String CONTAINER = "NewSourceModulePage.container";
	protected static final String FILE = "NewSourceModulePage.file";

	private IScriptFolder folder;
	private Text containerText;
	private Text fileText;

	public NewSourceModulePage() {
		super("NewSourceModulePage");
	}

	protected abstract String getRequiredNature();

	protected abstract String getPageDescription();

	protected abstract String getPageTitle();

	/** Chooses the folder from the selected element. */
	protected abstract void initContainerPage(IModelElement element);

	public void init(IStructuredSelection selection) {
		setTitle(getPageTitle());
		setDescription(getPageDescription());
		Object first = selection == null ? null : selection.getFirstElement();
		IModelElement element = null;
		if (first instanceof IModelElement) {
			element = (IModelElement) first;
		} else if (first instanceof IAdaptable) {
			org.eclipse.core.resources.IResource resource = ((IAdaptable) first).getAdapter(org.eclipse.core.resources.IResource.class);
			if (resource != null) {
				element = resource instanceof IContainer
						? DLTKCore.create(resource.getProject()).getProjectFragment(resource).getScriptFolder("")
						: DLTKCore.create(resource);
			}
		}
		initContainerPage(element);
	}

	protected void setScriptFolder(IScriptFolder scriptFolder, boolean canBeModified) {
		this.folder = scriptFolder;
		if (containerText != null) {
			containerText.setText(scriptFolder == null || scriptFolder.getPath() == null ? "" : scriptFolder.getPath().toString());
			containerText.setEditable(canBeModified);
		}
	}

	public IScriptFolder getScriptFolder() {
		return folder;
	}

	/** The file name as typed. */
	protected String getFileText() {
		return fileText == null ? "" : fileText.getText();
	}

	/** The file name as typed, with the language's first extension when it ends with none of them. */
	protected String getFileName() {
		String name = getFileText();
		IDLTKLanguageToolkit toolkit = DLTKLanguageManager.getLanguageToolkit(getRequiredNature());
		IContentType type = toolkit == null ? null : Platform.getContentTypeManager().getContentType(toolkit.getLanguageContentType());
		String[] extensions = type == null ? new String[0] : type.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
		for (String extension : extensions) {
			if (name.toLowerCase().endsWith("." + extension.toLowerCase())) {
				return name;
			}
		}
		return extensions.length == 0 ? name : name + "." + extensions[0];
	}

	/** Checks the fields after one changed. */
	protected void handleFieldChanged(String fieldName) {
		// This checks only that a folder is set and a name is typed, unlike DLTK's page, which
		// also rejects bad or existing file names.
		if (folder == null) {
			setErrorMessage("Choose a source folder.");
			setPageComplete(false);
		} else if (getFileText().trim().isEmpty()) {
			setErrorMessage(null);
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Source folder:");
		containerText = new Text(composite, SWT.BORDER);
		containerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		containerText.addModifyListener(e -> {
			String path = containerText.getText();
			org.eclipse.core.resources.IResource resource = path.isEmpty() ? null
					: org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			folder = resource instanceof IContainer
					? DLTKCore.create(resource.getProject()).getProjectFragment(resource).getScriptFolder("") : null;
			handleFieldChanged(CONTAINER);
		});
		new Label(composite, SWT.NONE).setText("File:");
		fileText = new Text(composite, SWT.BORDER);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fileText.addModifyListener(e -> handleFieldChanged(FILE));
		setScriptFolder(folder, true);
		handleFieldChanged(CONTAINER);
		setControl(composite);
	}

	/** Creates the empty file in the folder; its module. */
	public ISourceModule createFile(IProgressMonitor monitor) throws CoreException {
		// The new file is written empty, and an existing file is kept as it is, unlike DLTK, which
		// fills a new module from a code template.
		IContainer container = (IContainer) folder.getResource();
		IFile file = container.getFile(new Path(getFileName()));
		if (!file.exists()) {
			file.create(new ByteArrayInputStream(new byte[0]), true, monitor);
		}
		return DLTKCore.createSourceModuleFrom(file);
	}
}
