/*
 * Supplies the text and icons shown for X3 model elements in navigation views. Both getText and
 * getImage pass the element through getMember, which keeps only existing IMember instances, and
 * then branch on the member's element type or modifier flags. The import container and source
 * modules are handled before that filter. Any ModelException or unrecognised element yields null
 * for the text or the image, and icons are fetched from X3PluginImages by key.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.navigation;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.dltk.core.model.X3ExceptionHelper;
import com.zenvonor.x3.xdt.dltk.internal.core.X3ModelMessages;
import com.zenvonor.x3.xdt.dltk.internal.core.packages.X3PackageFragment;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.core.IImportContainer;
import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class X3ModelLabelProvider extends LabelProvider {

	@Override
	public String getText(Object object) {
		if (object instanceof IImportContainer) {
			return X3ModelMessages.ModuleReferences;
		}
		IMember member = getMember(object);

		if (member == null) {
			return null;
		}

		// Names of element type 16 may carry an "x3-doc:" prefix. The substring starts at
		// "x3-doc".length() + 1 = 7, which drops the prefix and its colon, so "x3-doc:Intro"
		// becomes "Intro".
		if (member.getElementType() == 16) {
			String text = member.getElementName();
			if (text.startsWith("x3-doc:")) {
				text = text.substring("x3-doc".length() + 1);
			}
			return text;
		}

		try {
			if (!member.exists()) {
				return null;
			}

			int flags = member.getFlags();
			// Members with flag bit 0x400000 show their plain name. This check runs before the
			// package test, so such members get text whatever fragment they sit in.
			if ((flags & 0x400000) != 0) {
				return member.getElementName();
			}

			IModelElement projectFragment = member
					.getAncestor(IModelElement.PROJECT_FRAGMENT);

			// Every other member gets text only inside an X3PackageFragment whose package name is
			// X3Exceptions; anywhere else the result is null.
			if (!(projectFragment instanceof X3PackageFragment)) {
				return null;
			}

			X3PackageFragment pkgFragment = (X3PackageFragment) projectFragment;

			if (!"X3Exceptions".equals(pkgFragment.getPackageName())) {
				return null;
			}

			IProject project = member.getScriptProject().getProject();
			String error = member.getElementName();

			// Joins the name and the looked-up message: error "E12" yields "E12 - " followed by
			// whatever X3ExceptionHelper returns for that name in this project.
			return error + " - " + X3ExceptionHelper.getErrorMsg(error, project);

		} catch (ModelException e) {
			return null;
		}
	}

	/**
	 * Narrows the object to an existing IMember. Non-members, null and members that no longer
	 * exist all give null, so callers need only one null check.
	 */
	private IMember getMember(Object object) {
		IMember member = null;

		if (object instanceof IMember) {
			member = (IMember) object;
		}

		if (member == null) {
			return null;
		}

		if (member.exists()) {
			return member;
		} else {
			return null;
		}
	}

	@Override
	public Image getImage(Object element) {
		// Source modules never reach the member filter. A workspace IFile that XdtResourceHelper
		// does not report as remote gets the local-file icon; other modules choose an icon by file
		// name, and the structure file type gets its own icon.
		if (element instanceof ISourceModule) {
			ISourceModule module = (ISourceModule) element;
			IResource res = module.getResource();
			if (res instanceof IFile && !XdtResourceHelper.isRemote(res)) {
				return getLocalFileIcon();
			}
			String filename = module.getElementName();
			X3FileType filetype = X3FileType.getTypeFromName(filename);
			if (X3FileType.STRUCTURE_TYPE.equals(filetype)) {
				return getX3StructureIcon();
			} else {
				return getX3FileIcon();
			}
		}

		IMember member = getMember(element);

		if (member == null) {
			return null;
		}

		try {
			if (!member.exists()) {
				return null;
			}

			int flags = member.getFlags();

			// The bits are tested in this order and the first match wins. For example, flags 6
			// (bits 4 and 2) yield the function icon, not the method icon. A member with none of
			// these bits gets no image.
			if ((flags & 0x400000) != 0) {
				return getLabelIcon();
			} else if ((flags & 4) != 0) {
				return getFunctionIcon();
			} else if ((flags & 2) != 0) {
				return getMethodIcon();
			} else if ((flags & 0x80000) != 0) {
				return getGlobalVariableIcon();
			} else if ((flags & 0x200000) != 0) {
				return getMemberIcon();
			} else if ((flags & 0x10000000) != 0) {
				return getTableIcon();
			} else if ((flags & 0x20000000) != 0) {
				return getMaskIcon();
			} else {
				return null;
			}
		} catch (ModelException e) {
			return null;
		}
	}

	private Image getMemberIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.membervars.gif");
	}

	private Image getLabelIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.label.gif");
	}

	private Image getMethodIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.subprog.gif");
	}

	private Image getFunctionIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.funprog.gif");
	}

	private Image getGlobalVariableIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.globalvars.gif");
	}

	private Image getTableIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.tablefields.gif");
	}

	private Image getMaskIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.maskfields.gif");
	}

	private Image getX3FileIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.x3File.png");
	}

	private Image getLocalFileIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.x3LocalFile.png");
	}

	private Image getX3StructureIcon() {
		return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.x3Struct.png");
	}
}
