package com.zenvonor.x3.xdt.dltk.parser.ast.references;

import org.eclipse.dltk.ast.references.SimpleReference;

/**
 * The label named by a Gosub.
 */
public class X3LabelReference extends SimpleReference {
	/**
	 * The script as written in From, not upper-cased.
	 */
	private final String module;

	public X3LabelReference(int start, int end, String name, String module) {
		super(start, end, name);
		this.module = module;
	}

	/** The script of the label, null for a label of the same script. */
	public String getModule() {
		return module;
	}
}
