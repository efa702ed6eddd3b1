/*
 * Builds a routine from its parsed declaration instead of from model element info. It always
 * exists, its flags are always 0 and its type is always null, unlike DLTK, where the model gives
 * existence, modifiers and return type.
 */
package org.eclipse.dltk.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.declarations.FieldDeclaration;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.statements.Statement;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IParameter;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ISourceRange;
import org.eclipse.dltk.core.ModelException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SourceMethod extends ModelElement implements IMethod {
	private final MethodDeclaration declaration;

	public SourceMethod(ModelElement parent, MethodDeclaration declaration) {
		super(parent);
		this.declaration = declaration;
	}

	public MethodDeclaration getDeclaration() {
		return declaration;
	}

	public String getElementName() {
		return declaration.getName();
	}

	public int getElementType() {
		return METHOD;
	}

	public IResource getResource() {
		return getParent().getResource();
	}

	public boolean exists() {
		return true;
	}

	public int getFlags() {
		return 0;
	}

	public ISourceModule getSourceModule() {
		return (ISourceModule) getAncestor(SOURCE_MODULE);
	}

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

	public IParameter[] getParameters() {
		IParameter[] params = new IParameter[declaration.getArguments().size()];
		for (int i = 0; i < params.length; i++) {
			final String name = declaration.getArguments().get(i);
			params[i] = new IParameter() {
				public String getName() {
					return name;
				}
			};
		}
		return params;
	}

	public String getType() {
		return null;
	}

	/** The variables declared in the routine's body, blocks included. */
	public IModelElement[] getChildren() throws ModelException {
		final List<IModelElement> fields = new ArrayList<IModelElement>();
		try {
			declaration.getBody().traverse(new ASTVisitor() {
				public boolean visit(Statement node) {
					if (node instanceof FieldDeclaration) {
						fields.add(new SourceField(SourceMethod.this, (FieldDeclaration) node));
					}
					return true;
				}
			});
		} catch (Exception e) {
			throw new ModelException(e, 0);
		}
		return fields.toArray(new IModelElement[fields.size()]);
	}
}
