/*
 * Computes folding regions for X3 source by adapting the DLTK AST folding provider. The overrides
 * name the X3 partitioning, partition scanner, comment and doc partition types, project nature and
 * log. A custom AST visitor decides which nodes become regions: the base provider obtains it
 * through getFoldingVisitor, and it records methods and foldable statements while walking the
 * tree. mayCollapse and initiallyCollapseComments then decide which regions may collapse and
 * whether comments start folded.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.folding;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3PartitionScanner;
import com.zenvonor.x3.xdt.dltk.parser.ast.declarations.IX3Body;
import com.zenvonor.x3.xdt.dltk.parser.ast.declarations.X3LabelDeclaration;
import com.zenvonor.x3.xdt.dltk.parser.ast.statements.X3BlockStatement;
import com.zenvonor.x3.xdt.dltk.ui.text.X3Partitions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.ILog;
import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.declarations.Declaration;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.ast.declarations.TypeDeclaration;
import org.eclipse.dltk.ast.statements.Block;
import org.eclipse.dltk.ast.statements.Statement;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.text.folding.AbstractASTFoldingStructureProvider;
import org.eclipse.dltk.ui.text.folding.IElementCommentResolver;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;

public class X3FoldingStructureProvider extends AbstractASTFoldingStructureProvider {
	private final boolean fInitCollapseComments = true;

	@Override
	public IElementCommentResolver createElementCommentResolver(IModelElement modelElement,
			String lineDelimiter) {
		return new X3ElementCommentResolver((ISourceModule) modelElement, lineDelimiter);
	}

	@Override
	public String getCommentPartition() {
		return "__x3_comment";
	}

	@Override
	protected ILog getLog() {
		return X3UI.getDefault().getLog();
	}

	@Override
	protected String getDocPartition() {
		return "__x3_javadoc";
	}

	@Override
	protected String getPartition() {
		return "__x3_partitioning";
	}

	@Override
	protected IPartitionTokenScanner getPartitionScanner() {
		return new X3PartitionScanner();
	}

	@Override
	protected String[] getPartitionTypes() {
		return X3Partitions.X3_PARTITION_TYPES;
	}

	@Override
	protected String getNatureId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	@Override
	protected void initializePreferences(IPreferenceStore preferenceStore) {
		super.initializePreferences(preferenceStore);
	}

	@Override
	protected boolean initiallyCollapse(ASTNode node, FoldingStructureComputationContext ctx) {
			return super.initiallyCollapse(node, ctx);
	}

	@Override
	protected boolean initiallyCollapseComments(FoldingStructureComputationContext ctx) {
		// Comments start collapsed exactly when the computation context allows collapsing.
		return ctx.allowCollapsing();
		
	}
	@Override
	protected boolean mayCollapse(ASTNode node, FoldingStructureComputationContext ctx) {
		// A node may collapse if either the base rule or the X3 statement check accepts it; false
		// is returned only when both reject it.
		if (!(super.mayCollapse(node, ctx) || mayCollapse(node))) {
			return false;
		}
		return true;
	}

	protected boolean mayCollapse(ASTNode node) { 
		return isFoldable(node);
	}

	/**
	 * Accepts only Statement nodes whose kind is one of the listed X3 block kinds, the label
	 * declaration kind or the two numeric kinds; every other node, including any non-statement,
	 * yields false.
	 */
	private static boolean isFoldable(ASTNode node) {
		if (node instanceof Statement){ 
			// statement kinds that produce a folding region
			switch (((Statement) node).getKind()) {
				case X3BlockStatement.IF:
				case X3BlockStatement.FOR:
				case X3BlockStatement.WHILE:
				case X3BlockStatement.REPEAT:
				case X3BlockStatement.CASE:
				case X3BlockStatement.TRANSACTION:
				case 10000:
				case 10001:
				case X3LabelDeclaration.KIND:
					return true;
			}
		} 
		return false;
	}

	/**
	 * Walks the X3 AST for the base provider, adding method declarations and foldable statements
	 * as folding candidates and descending only into nodes that can contain them.
	 */
	protected static class X3FoldingASTVisitor extends FoldingASTVisitor {
		/**
		 * Tree node pairing a declaration with its nested containers or code blocks; foldAlways
		 * forces the declaration to be added even when its level is not collapsible.
		 */
		static class DeclarationContainer {
			final Declaration declaration;
			final List children = new ArrayList();
			final boolean foldAlways;

			public DeclarationContainer(Declaration declaration, boolean foldAlways) {
				this.declaration = declaration;
				this.foldAlways = foldAlways;
			}

			void addChild(DeclarationContainer element) {
				children.add(element);
			}

			int countChildren() {
				return children.size();
			}

			public String toString() {
				return declaration != null ? declaration.toString() : "(TOP)";
			}
		}

		/**
		 * Root container with no declaration, shown as "(TOP)"; require statements collect in
		 * requires until handleRequireStatements turns them into code blocks.
		 */
		static class ModuleDeclarationContainer extends DeclarationContainer {

			final List<Statement> requires = new ArrayList<Statement>();

			public ModuleDeclarationContainer() {
				super(null, false);
			}

			public void addChild(CodeBlock block) {
				children.add(block);
			}
		}

		/**
		 * Stack of DeclarationContainer objects; peekModuleDeclaration treats a single entry that
		 * is a ModuleDeclarationContainer as the module root.
		 */
		private final Stack declarations = new Stack();

		private DeclarationContainer peekDeclaration() {
			return (DeclarationContainer) declarations.peek();
		}

		private DeclarationContainer popDeclaration() {
			return (DeclarationContainer) declarations.pop();
		}

		/**
		 * Returns the module root only when it is the sole stack entry; with nested declarations
		 * on the stack, or with an empty stack, it yields null.
		 */
		private ModuleDeclarationContainer peekModuleDeclaration() {
			if (declarations.size() == 1) {
				final DeclarationContainer container = (DeclarationContainer) declarations.peek();
				if (container instanceof ModuleDeclarationContainer) {
					return (ModuleDeclarationContainer) container;
				}
			}
			return null;
		}

		protected X3FoldingASTVisitor(int offset) {
			super(offset);
		}

		public boolean visit(ModuleDeclaration node) throws Exception {
			return true;
		}

		public boolean visit(TypeDeclaration node) throws Exception {
			return true;
		}

		public boolean endvisit(TypeDeclaration node) throws Exception {
			
			return super.endvisit(node);
		}

		/**
		 * Every method declaration becomes a folding candidate, and returning true lets its body
		 * be visited for nested foldable statements.
		 */
		public boolean visit(MethodDeclaration node) throws Exception {


			add(node);
			return true;
		}

		public boolean endvisit(MethodDeclaration node) throws Exception {
			return super.endvisit(node);
		}


		/**
		 * Adds declarations depth-first. A declaration is added when its level is collapsible or
		 * it is marked foldAlways, while CodeBlock children are added unconditionally.
		 */
		private void processDeclarations(DeclarationContainer container, int level, boolean collapsible) {
			if (container.declaration != null) {
				if (collapsible || container.foldAlways) {
					add(container.declaration);
				}
			}
			// Collapsibility is inherited downward, and below the top level it switches on once a
			// container has more than one child. For example, at level 0 with three children it
			// stays false, while at level 1 with two children it becomes true for that container's
			// children.
			final boolean nextCollabsible = collapsible || level > 0 && container.countChildren() > 1;
			for (final Iterator i = container.children.iterator(); i.hasNext();) {
				final Object child = i.next();
				if (child instanceof DeclarationContainer) {
					processDeclarations((DeclarationContainer) child, level + 1, nextCollabsible);
				} else if (child instanceof CodeBlock) {
					add((CodeBlock) child);
				}
			}
		}

		public boolean endvisit(ModuleDeclaration node) throws Exception {
			return super.endvisit(node);
		}


		/**
		 * Called for nodes without a dedicated visit method. Foldable statements are added, and
		 * traversal continues into them as well as into Blocks and IX3Body nodes so nested
		 * statements are reached; the children of any other node are skipped.
		 */
		public boolean visitGeneral(ASTNode node) throws Exception {
			boolean fold = isFoldable(node);
			if ( fold ){
				add(node);
			}
			if ( fold || ( node instanceof Block )|| (node instanceof IX3Body)) {
				return true;
			}
			return false;
		}

		/**
		 * Turns each pending require statement into a CodeBlock child of the module root, in list
		 * order. It then clears the list so a later call does not add the same statements twice,
		 * and it does nothing unless the module root is the only stack entry.
		 */
		private void handleRequireStatements() {
			final ModuleDeclarationContainer container = peekModuleDeclaration();
			if (container == null || container.requires.isEmpty()) {
				return;
			}
			for (int i=0;i<container.requires.size();i++){
				Statement firstRequire = container.requires.get(i);
				// The region starts at the statement's start and spans sourceEnd minus sourceStart
				// characters, e.g. start 100 and end 130 give Region(100, 30).
				container.addChild(new CodeBlock(firstRequire, new Region(firstRequire.sourceStart(),firstRequire.sourceEnd()-firstRequire.sourceStart())));
			}
			container.requires.clear();
		}

	}

	/**
	 * Each computation gets a new visitor, so its declaration stack starts empty.
	 */
	@Override
	protected FoldingASTVisitor getFoldingVisitor(int relativeOffset) {
		return new X3FoldingASTVisitor(relativeOffset);
	}

}
