package org.eclipse.dltk.core;


/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDLTKLanguageToolkit {
	String getNatureId();

	String getLanguageName();

	String getLanguageContentType();

	/** The source parser of the language, or null. */
	org.eclipse.dltk.ast.parser.ISourceParser getSourceParser();
}
