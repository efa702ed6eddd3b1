package org.eclipse.dltk.internal.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.ast.declarations.FieldDeclaration;
import org.eclipse.dltk.core.IField;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ISourceRange;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SourceField extends ModelElement implements IField {
	private final FieldDeclaration declaration;

	public SourceField(ModelElement parent, FieldDeclaration declaration) {
		super(parent);
		this.declaration = declaration;
	}

	public String getElementName() {
		return declaration.getName();
	}

	public int getElementType() {
		return FIELD;
	}

	public IResource getResource() {
		return getParent().getResource();
	}

	/**
	 * Always true here, while DLTK checks that the element is still in its module.
	 */
	public boolean exists() {
		return true;
	}

	/** The modifiers the parser gave the declaration. */
	public int getFlags() {
		return declaration.getModifiers();
	}

	public String getType() {
		return declaration.getType();
	}

	public ISourceModule getSourceModule() {
		return (ISourceModule) getAncestor(SOURCE_MODULE);
	}

	/** The text of the declaration the variable stands in. */
	public String getSource() {
		String source = getSourceModule().getSourceContents();
		return source.substring(Math.max(0, declaration.sourceStart()), Math.min(source.length(), declaration.sourceEnd()));
	}

	public ISourceRange getSourceRange() {
		return new ISourceRange() {
			public int getOffset() {
				return declaration.sourceStart();
			}

			public int getLength() {
				return declaration.sourceEnd() - declaration.sourceStart();
			}
		};
	}
}
