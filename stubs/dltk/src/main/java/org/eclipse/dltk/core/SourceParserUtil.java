package org.eclipse.dltk.core;

import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.ast.parser.ISourceParser;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SourceParserUtil {
	/** Parses the module with the source parser of its language; null when there is none. */
	public static ModuleDeclaration getModuleDeclaration(ISourceModule module) {
		IDLTKLanguageToolkit toolkit = DLTKLanguageManager.getLanguageToolkit(module);
		ISourceParser parser = toolkit != null ? toolkit.getSourceParser() : null;
		if (parser == null) {
			return null;
		}
		// Parses again on each call, where DLTK can serve the module from its cache.
		return parser.parse(module, null);
	}
}
