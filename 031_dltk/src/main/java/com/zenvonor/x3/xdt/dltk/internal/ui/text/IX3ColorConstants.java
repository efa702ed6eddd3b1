/*
 * Preference keys that name the syntax colors for X3 code and its doc comments. Most reuse the
 * shared DLTK key names, while the label, symbol and variable keys are X3-specific. The scanner
 * and semantic highlighter in this package spell several of these keys as literal strings, so
 * changing a value here does not change them.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

public interface IX3ColorConstants {

	String X3_STRING = "DLTK_string"; //$NON-NLS-1$

	String X3_SINGLE_LINE_COMMENT = "DLTK_single_line_comment"; //$NON-NLS-1$

	String X3_VARIABLE = "x3_variable"; //$NON-NLS-1$

	String X3_NUMBER = "DLTK_number"; //$NON-NLS-1$

	String X3_KEYWORD = "DLTK_keyword"; //$NON-NLS-1$

	String X3_KEYWORD_RETURN = "DLTK_keyword_return"; //$NON-NLS-1$

	String X3_DEFAULT = "DLTK_default"; //$NON-NLS-1$

	String X3_TODO_TAG = "DLTK_comment_task_tag"; //$NON-NLS-1$

	String X3_CLASS = "DLTK_class_definition"; //$NON-NLS-1$

	String X3_PROCEDURE = "DLTK_function_definition"; //$NON-NLS-1$

	String X3_ARGUMENT = "DLTK_argument"; //$NON-NLS-1$

	String X3_BASE_CLASS = "DLTK_base_class"; //$NON-NLS-1$

	/**
	 * The semantic highlighter registers its label highlighting under this same literal key.
	 */
	String X3_LABEL = "X3_label_definition"; //$NON-NLS-1$

	String X3_SYMBOL = "X3_symbols"; //$NON-NLS-1$

	String X3DOC_DEFAULT = "DLTK_doc_default"; //$NON-NLS-1$

	String X3DOC_KEYWORD = "DLTK_doc_keyword"; //$NON-NLS-1$

	String X3DOC_TAG = "DLTK_doc_tag"; //$NON-NLS-1$

	String X3DOC_LINK = "DLTK_doc_link"; //$NON-NLS-1$

}
