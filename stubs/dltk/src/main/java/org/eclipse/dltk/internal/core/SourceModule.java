package org.eclipse.dltk.internal.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.core.IBuffer;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ISourceRange;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.core.SourceParserUtil;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SourceModule extends ModelElement implements ISourceModule {
	private final IFile file;

	public SourceModule(ModelElement parent, IFile file) {
		super(parent);
		this.file = file;
	}

	public String getElementName() {
		return file.getName();
	}

	public int getElementType() {
		return SOURCE_MODULE;
	}

	public IResource getResource() {
		return file;
	}

	public String getFileName() {
		return file.getFullPath().toString();
	}

	/** The file's text in its charset; empty when it cannot be read. */
	public String getSourceContents() {
		try (InputStream in = file.getContents(true)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(file.getCharset());
		} catch (Exception e) {
			return "";
		}
	}

	public String getSource() {
		return getSourceContents();
	}

	public ISourceRange getSourceRange() {
		final int length = getSourceContents().length();
		return new ISourceRange() {
			public int getOffset() {
				return 0;
			}

			public int getLength() {
				return length;
			}
		};
	}

	public boolean isConsistent() {
		return true;
	}

	public void makeConsistent(IProgressMonitor monitor) {
	}

	public boolean isPrimary() {
		return true;
	}

	public IBuffer getBuffer() {
		final String contents = getSourceContents();
		return new IBuffer() {
			public String getContents() {
				return contents;
			}
		};
	}

	/** The method declarations that the language parser finds, as methods of this module. */
	public IModelElement[] getChildren() throws ModelException {
		ModuleDeclaration decl = SourceParserUtil.getModuleDeclaration(this);
		final List<IModelElement> methods = new ArrayList<IModelElement>();
		if (decl != null) {
			try {
				decl.traverse(new ASTVisitor() {
					public boolean visit(MethodDeclaration node) {
						methods.add(new SourceMethod(SourceModule.this, node));
						return false;
					}
				});
			} catch (Exception e) {
				throw new ModelException(e, 0);
			}
		}
		return methods.toArray(new IModelElement[methods.size()]);
	}

	/** The method whose source range holds the offset. */
	public IModelElement[] codeSelect(int offset, int length) throws ModelException {
		for (IModelElement child : getChildren()) {
			ASTNode node = ((SourceMethod) child).getDeclaration();
			if (node.sourceStart() <= offset && offset <= node.sourceEnd()) {
				return new IModelElement[] { child };
			}
		}
		return NO_ELEMENTS;
	}
}
