package org.eclipse.dltk.ast;

import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.ast.declarations.TypeDeclaration;
import org.eclipse.dltk.ast.statements.Statement;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ASTVisitor {
	public boolean visitGeneral(ASTNode node) throws Exception {
		return true;
	}

	public void endvisitGeneral(ASTNode node) throws Exception {
	}

	public boolean visit(ASTNode node) throws Exception {
		return visitGeneral(node);
	}

	public boolean endvisit(ASTNode node) throws Exception {
		endvisitGeneral(node);
		return true;
	}

	public boolean visit(ModuleDeclaration node) throws Exception {
		return visitGeneral(node);
	}

	public boolean endvisit(ModuleDeclaration node) throws Exception {
		endvisitGeneral(node);
		return true;
	}

	public boolean visit(TypeDeclaration node) throws Exception {
		return visitGeneral(node);
	}

	public boolean endvisit(TypeDeclaration node) throws Exception {
		endvisitGeneral(node);
		return true;
	}

	public boolean visit(MethodDeclaration node) throws Exception {
		return visitGeneral(node);
	}

	public boolean endvisit(MethodDeclaration node) throws Exception {
		endvisitGeneral(node);
		return true;
	}

	public boolean visit(Statement node) throws Exception {
		return visitGeneral(node);
	}

	public boolean endvisit(Statement node) throws Exception {
		endvisitGeneral(node);
		return true;
	}
}
