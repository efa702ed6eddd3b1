package com.zenvonor.x3.xdt.dltk.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IModelElementVisitor;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ISourceRange;

/**
 * A keyword of an X3 script as a model element, so that the documentation views and hovers can
 * show its help page. Its name is "x3-doc:" followed by the keyword.
 */
public class SourceKeyword implements IMember {
	/** The element type of keywords (outside the DLTK element types). */
	public static final int KEYWORD = 16;

	private final ISourceModule module;
	private final String name;

	/**
	 * The module may be null. Every method that reaches through it checks for that first.
	 */
	public SourceKeyword(ISourceModule module, String name) {
		this.module = module;
		this.name = name;
	}

	public String getElementName() {
		return name;
	}

	public int getElementType() {
		return KEYWORD;
	}

	public IModelElement getParent() {
		return module;
	}

	public IModelElement getAncestor(int ancestorType) {
		// Delegated to the module. The result is null when there is no module.
		return module == null ? null : module.getAncestor(ancestorType);
	}

	public IModelElement getPrimaryElement() {
		return this;
	}

	public IScriptProject getScriptProject() {
		return module == null ? null : module.getScriptProject();
	}

	public IResource getResource() {
		return module == null ? null : module.getResource();
	}

	public IResource getUnderlyingResource() {
		return getResource();
	}

	public IPath getPath() {
		return module == null ? null : module.getPath();
	}

	/**
	 * A keyword exists only while its module does.
	 */
	public boolean exists() {
		return module != null && module.exists();
	}

	public void accept(IModelElementVisitor visitor) {
		visitor.visit(this);
	}

	public int getFlags() {
		return 0;
	}

	public ISourceModule getSourceModule() {
		return module;
	}

	/** A keyword has no source of its own. */
	public String getSource() {
		return null;
	}

	/**
	 * No range, just as there is no source.
	 */
	public ISourceRange getSourceRange() {
		return null;
	}

	public IModelElement[] getChildren() {
		// A new empty array on each call.
		return new IModelElement[0];
	}

	public <T> T getAdapter(Class<T> adapter) {
		// Adapts only to types this object already is. Any other type gives null.
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	public boolean equals(Object o) {
		// Modules are compared by their string forms, so two null modules are equal, and so are
		// distinct modules that print the same.
		return o instanceof SourceKeyword && name.equals(((SourceKeyword) o).name)
				&& String.valueOf(module).equals(String.valueOf(((SourceKeyword) o).module));
	}

	public int hashCode() {
		// Hashes the name alone, which stays consistent with equals because equal keywords always
		// share a name.
		return name.hashCode();
	}
}
