package org.eclipse.dltk.internal.ui.editor;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKEditorMessages {
	private static final ResourceBundle BUNDLE = new ListResourceBundle() {
		protected Object[][] getContents() {
			return new Object[][] { { "SelectAnnotationRulerAction.QuickFix.label", "Quick Fix" },
					{ "SelectAnnotationRulerAction.QuickFix.tooltip", "Quick Fix" },
					{ "SelectAnnotationRulerAction.QuickFix.description", "Quick Fix" },
					{ "SelectAnnotationRulerAction.GotoAnnotation.label", "Go to Annotation" },
					{ "SelectAnnotationRulerAction.GotoAnnotation.tooltip", "Go to Annotation" },
					{ "SelectAnnotationRulerAction.GotoAnnotation.description", "Go to Annotation" } };
		}
	};

	/** Texts of the actions built from key prefixes. */
	public static ResourceBundle getBundleForConstructedKeys() {
		return BUNDLE;
	}
}
