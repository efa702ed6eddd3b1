package com.zenvonor.x3.xdt.dltk.core;

import com.zenvonor.x3.xdt.common.core.X3Nature;
import com.zenvonor.x3.xdt.dltk.internal.core.parser.X3SourceParser;

import org.eclipse.dltk.ast.parser.ISourceParser;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;

/**
 * The X3 language as DLTK sees it: nature, content type and source parser, and the completion
 * setting that the UI preferences push here.
 */
public class X3LanguageToolkit implements IDLTKLanguageToolkit {
	/**
	 * The one shared instance. getDefault and getInstance both return it; getInstance gives access
	 * to the completion setting.
	 */
	private static final X3LanguageToolkit INSTANCE = new X3LanguageToolkit();

	/**
	 * volatile, so a value set on one thread is seen by completion running on another.
	 */
	private volatile boolean classPrefixCompletion;

	public static IDLTKLanguageToolkit getDefault() {
		return INSTANCE;
	}

	public static X3LanguageToolkit getInstance() {
		return INSTANCE;
	}

	public String getNatureId() {
		return X3Nature.NATURE_ID;
	}

	public String getLanguageName() {
		return "X3";
	}

	public String getLanguageContentType() {
		return "com.zenvonor.x3.xdt.dltk.core.x3ContentType";
	}

	public ISourceParser getSourceParser() {
		// A new parser on every call, so no parser state is shared between parses.
		return new X3SourceParser();
	}

	/** Whether the completion proposes class names from their prefix. */
	public boolean isClassPrefixCompletion() {
		return classPrefixCompletion;
	}

	public void setClassPrefixCompletion(boolean classPrefixCompletion) {
		this.classPrefixCompletion = classPrefixCompletion;
	}
}
