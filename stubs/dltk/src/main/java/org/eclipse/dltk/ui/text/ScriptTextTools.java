/*
 * Keeps a language's partitioning name, legal content types and colour cache. It makes
 * FastPartitioners from the subclass's partition scanner and connects them to documents. The
 * colours are disposed on dispose, or with the display when that is asked for.
 */
package org.eclipse.dltk.ui.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.dltk.ui.editor.highlighting.ISemanticHighlighter;
import org.eclipse.dltk.ui.editor.highlighting.SemanticHighlighting;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptTextTools {
	private final String partitioning;
	private final String[] legalContentTypes;
	private final ColorManager colorManager;

	/** Colours by RGB and by key, made on the display and disposed with the tools. */
	private static class ColorManager implements IColorManager {
		private final Map<RGB, Color> colors = new HashMap<RGB, Color>();
		private final Map<String, RGB> keys = new HashMap<String, RGB>();

		public Color getColor(RGB rgb) {
			if (rgb == null) {
				return null;
			}
			return colors.computeIfAbsent(rgb, c -> new Color(Display.getCurrent(), c));
		}

		/**
		 * Nothing in this stub ever fills the key map, so a lookup by key always gives null;
		 * DLTK's colour manager returns the colour bound to that key.
		 */
		public Color getColor(String key) {
			return getColor(keys.get(key));
		}

		public void dispose() {
			for (Color color : colors.values()) {
				color.dispose();
			}
			colors.clear();
		}
	}

	protected ScriptTextTools(String partitioning, String[] legalContentTypes, boolean autoDisposeOnDisplayDispose) {
		this.partitioning = partitioning;
		this.legalContentTypes = legalContentTypes;
		this.colorManager = new ColorManager();
		Display display = Display.getCurrent();
		if (autoDisposeOnDisplayDispose && display != null) {
			display.disposeExec(colorManager::dispose);
		}
	}

	public IColorManager getColorManager() {
		return colorManager;
	}

	public String getPartitioning() {
		return partitioning;
	}

	public abstract IPartitionTokenScanner getPartitionScanner();

	public abstract ScriptSourceViewerConfiguration createSourceViewerConfiguraton(IPreferenceStore preferenceStore,
			ITextEditor editor, String partitioning);

	public ScriptSourceViewerConfiguration createSourceViewerConfiguraton(IPreferenceStore preferenceStore,
			ITextEditor editor) {
		return createSourceViewerConfiguraton(preferenceStore, editor, partitioning);
	}

	public SemanticHighlighting[] getSemanticHighlightings() {
		return new SemanticHighlighting[0];
	}

	public ISemanticHighlighter getSemanticPositionUpdater() {
		return null;
	}

	public IDocumentPartitioner createDocumentPartitioner() {
		return new FastPartitioner(getPartitionScanner(), legalContentTypes);
	}

	/** Connects a partitioner of this language to the document under the partitioning name. */
	public void setupDocumentPartitioner(IDocument document, String partitioning) {
		IDocumentPartitioner partitioner = createDocumentPartitioner();
		if (document instanceof IDocumentExtension3) {
			((IDocumentExtension3) document).setDocumentPartitioner(partitioning, partitioner);
		} else {
			document.setDocumentPartitioner(partitioner);
		}
		partitioner.connect(document);
	}

	public void dispose() {
		colorManager.dispose();
	}
}
