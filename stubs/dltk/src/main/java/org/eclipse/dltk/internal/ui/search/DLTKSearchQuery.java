package org.eclipse.dltk.internal.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.ast.references.SimpleReference;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.DLTKLanguageManager;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.SourceParserUtil;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.Match;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKSearchQuery implements ISearchQuery {
	private final IDLTKLanguageToolkit toolkit;
	private final String pattern;
	private final DLTKSearchResult result = new DLTKSearchResult(this);

	/**
	 * DLTK's query is built from a query specification and runs through its search engine. This
	 * stub instead parses each source module and compares names, so it finds matching declarations
	 * and simple references.
	 */
	public DLTKSearchQuery(IDLTKLanguageToolkit toolkit, String pattern) {
		this.toolkit = toolkit;
		this.pattern = pattern;
	}

	/**
	 * The routines whose name matches the pattern ('*' any text, case ignored) in the source modules
	 * of the language's projects: each declaration's name, and each name that refers to one (a call).
	 */
	public IStatus run(IProgressMonitor monitor) {
		result.removeAll();
		final Pattern regex = Pattern.compile(("\\Q" + pattern.trim() + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
		try {
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (!project.isOpen() || !project.hasNature(toolkit.getNatureId())) {
					continue;
				}
				project.accept(resource -> {
					if (resource.getType() == IResource.FILE && DLTKLanguageManager.isSourceModule((IFile) resource)) {
						search((IFile) resource, regex);
					}
					return !resource.getName().startsWith(".");
				});
			}
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	private void search(final IFile file, final Pattern regex) throws CoreException {
		ModuleDeclaration module = SourceParserUtil.getModuleDeclaration(DLTKCore.createSourceModuleFrom(file));
		if (module == null) {
			return;
		}
		try {
			module.traverse(new ASTVisitor() {
				public boolean visit(MethodDeclaration node) {
					if (regex.matcher(node.getName()).matches()) {
						result.addMatch(new Match(file, node.getNameStart(), node.getNameEnd() - node.getNameStart()));
					}
					return true;
				}

				public boolean visitGeneral(ASTNode node) {
					if (node instanceof SimpleReference && regex.matcher(((SimpleReference) node).getName()).matches()) {
						result.addMatch(new Match(file, node.sourceStart(), node.sourceEnd() - node.sourceStart()));
					}
					return true;
				}
			});
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, DLTKCore.PLUGIN_ID, e.getMessage(), e));
		}
	}

	public String getLabel() {
		return toolkit.getLanguageName() + " routines '" + pattern + "'";
	}

	public boolean canRerun() {
		return true;
	}

	public boolean canRunInBackground() {
		return true;
	}

	public ISearchResult getSearchResult() {
		return result;
	}
}
