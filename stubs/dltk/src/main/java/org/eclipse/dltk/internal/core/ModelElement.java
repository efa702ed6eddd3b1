/*
 * Base of the model elements, where existence, path and children come only from the underlying
 * resource. DLTK instead opens each element's model info, so exists and getChildren can answer
 * differently there.
 */
package org.eclipse.dltk.internal.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IModelElementVisitor;
import org.eclipse.dltk.core.IParent;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ModelException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ModelElement implements IModelElement, IParent {
	protected static final IModelElement[] NO_ELEMENTS = new IModelElement[0];
	private final ModelElement parent;

	protected ModelElement(ModelElement parent) {
		this.parent = parent;
	}

	public IModelElement getParent() {
		return parent;
	}

	public IModelElement getAncestor(int ancestorType) {
		IModelElement element = this;
		while (element != null && element.getElementType() != ancestorType) {
			element = element.getParent();
		}
		return element;
	}

	public IModelElement getPrimaryElement() {
		return this;
	}

	public IScriptProject getScriptProject() {
		return (IScriptProject) getAncestor(SCRIPT_PROJECT);
	}

	public IResource getUnderlyingResource() throws ModelException {
		return getResource();
	}

	public IPath getPath() {
		IResource resource = getResource();
		return resource == null ? null : resource.getFullPath();
	}

	public boolean exists() {
		IResource resource = getResource();
		return resource != null && resource.exists();
	}

	public IModelElement[] getChildren() throws ModelException {
		return NO_ELEMENTS;
	}

	public void accept(IModelElementVisitor visitor) throws ModelException {
		if (visitor.visit(this)) {
			for (IModelElement child : getChildren()) {
				child.accept(visitor);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this)) {
			return (T) this;
		}
		IResource resource = getResource();
		return adapter.isInstance(resource) ? (T) resource : null;
	}

	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		ModelElement other = (ModelElement) o;
		return String.valueOf(getElementName()).equals(String.valueOf(other.getElementName()))
				&& (parent == null ? other.parent == null : parent.equals(other.parent));
	}

	public int hashCode() {
		return String.valueOf(getElementName()).hashCode() * 31 + (parent == null ? 0 : parent.hashCode());
	}

	public String toString() {
		return getElementName();
	}
}
