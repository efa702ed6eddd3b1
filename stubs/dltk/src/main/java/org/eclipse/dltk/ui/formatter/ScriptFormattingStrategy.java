package org.eclipse.dltk.ui.formatter;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.formatter.FormattingContextProperties;
import org.eclipse.jface.text.formatter.IFormattingContext;
import org.eclipse.text.edits.TextEdit;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptFormattingStrategy extends org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy {
	private final String natureId;
	private final List<IDocument> documents = new LinkedList<IDocument>();
	private final List<TypedPosition> partitions = new LinkedList<TypedPosition>();

	public ScriptFormattingStrategy(String natureId) {
		this.natureId = natureId;
	}

	public void formatterStarts(IFormattingContext context) {
		super.formatterStarts(context);
		documents.add((IDocument) context.getProperty(FormattingContextProperties.CONTEXT_MEDIUM));
		partitions.add((TypedPosition) context.getProperty(FormattingContextProperties.CONTEXT_PARTITION));
	}

	/** Formats the partition with the first formatter of the nature. */
	public void format() {
		super.format();
		IDocument document = documents.remove(0);
		TypedPosition partition = partitions.remove(0);
		List<IScriptFormatterFactory> factories = ScriptFormatterManager.getFactories(natureId);
		if (document == null || partition == null || factories.isEmpty()) {
			return;
		}
		// Always takes the first factory, instance-wide preferences and indentation level 0;
		// DLTK's own strategy uses the formatter selected for the project.
		IScriptFormatterFactory factory = factories.get(0);
		try {
			IScriptFormatter formatter = factory.createFormatter(TextUtilities.getDefaultLineDelimiter(document),
					factory.retrievePreferences(new org.eclipse.dltk.core.PreferencesLookupDelegate((org.eclipse.core.resources.IProject) null)));
			TextEdit edit = formatter.format(document.get(), partition.getOffset(), partition.getLength(), 0);
			if (edit != null) {
				edit.apply(document);
			}
		} catch (Exception e) {
			org.eclipse.dltk.ui.DLTKUIPlugin.log(e);
		}
	}

	public void formatterStops() {
		super.formatterStops();
		documents.clear();
		partitions.clear();
	}
}
