package org.eclipse.dltk.internal.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.declarations.FieldDeclaration;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.ast.statements.Statement;
import org.eclipse.dltk.codeassist.ICompletionEngine;
import org.eclipse.dltk.core.CompletionRequestor;
import org.eclipse.dltk.core.DLTKLanguageManager;
import org.eclipse.dltk.core.IBuffer;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.IField;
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

	/** The text of the file's open editor (its working copy), else the file's text in its charset; empty when it cannot be read. */
	public String getSourceContents() {
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
		if (buffer != null) {
			return buffer.getDocument().get();
		}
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

	/**
	 * Always true here, and makeConsistent does nothing, while DLTK reconciles working copies.
	 */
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

	/**
	 * The method declarations that the language parser finds, as methods of this module, and the
	 * variables declared outside them, as its fields.
	 */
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

					public boolean visit(Statement node) {
						if (node instanceof FieldDeclaration) {
							methods.add(new SourceField(SourceModule.this, (FieldDeclaration) node));
						}
						return true;
					}
				});
			} catch (Exception e) {
				throw new ModelException(e, 0);
			}
		}
		return methods.toArray(new IModelElement[methods.size()]);
	}

	/**
	 * The variable that the selected word names, declared in the routine that holds the offset or
	 * outside any routine; else that routine.
	 */
	public IModelElement[] codeSelect(int offset, int length) throws ModelException {
		// Here this is a name match within this module only, while DLTK asks the language's
		// selection engine.
		IModelElement[] children = getChildren();
		IModelElement routine = null;
		for (IModelElement child : children) {
			if (child instanceof SourceMethod) {
				ASTNode node = ((SourceMethod) child).getDeclaration();
				if (node.sourceStart() <= offset && offset <= node.sourceEnd()) {
					routine = child;
					break;
				}
			}
		}
		String word = wordAt(getSourceContents(), offset, length);
		for (IModelElement[] scope : new IModelElement[][] { routine == null ? NO_ELEMENTS : ((SourceMethod) routine).getChildren(), children }) {
			for (IModelElement element : scope) {
				if (element instanceof IField && element.getElementName().equalsIgnoreCase(word)) {
					return new IModelElement[] { element };
				}
			}
		}
		return routine == null ? NO_ELEMENTS : new IModelElement[] { routine };
	}

	/** Has the completion engine of the module's language report its proposals at the offset to the requestor. */
	public void codeComplete(int offset, CompletionRequestor requestor) throws ModelException {
		IDLTKLanguageToolkit toolkit = DLTKLanguageManager.getLanguageToolkit(this);
		ICompletionEngine engine = toolkit == null ? null : DLTKLanguageManager.getCompletionEngine(toolkit.getNatureId());
		if (engine != null) {
			engine.setRequestor(requestor);
			engine.complete(this, offset, 0);
		}
	}

	/** The selected text, or the identifier around the offset when nothing is selected. */
	private static String wordAt(String source, int offset, int length) {
		int start = Math.max(0, Math.min(offset, source.length()));
		int end = Math.min(source.length(), start + Math.max(0, length));
		if (end == start) {
			while (start > 0 && Character.isJavaIdentifierPart(source.charAt(start - 1))) {
				start--;
			}
			while (end < source.length() && Character.isJavaIdentifierPart(source.charAt(end))) {
				end++;
			}
		}
		return source.substring(start, end);
	}
}
