package org.eclipse.dltk.ui.preferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractScriptEditorColoringConfigurationBlock extends AbstractConfigurationBlock {
	protected static final String sCoreCategory = "Script";
	protected static final String sCommentsCategory = "Comments";
	protected static final String sDocumentationCategory = "Documentation";

	private org.eclipse.swt.widgets.List list;
	private ColorSelector colorSelector;
	private Button bold;
	private Button italic;

	public AbstractScriptEditorColoringConfigurationBlock(OverlayPreferenceStore store) {
		super(store);
		List<OverlayPreferenceStore.OverlayKey> keys = new ArrayList<OverlayPreferenceStore.OverlayKey>();
		// Each row registers only a colour key and its _bold and _italic flags. DLTK's block also
		// keeps underline and strikethrough flags for each entry, which this stub leaves out.
		for (String[] item : getSyntaxColorListModel()) {
			keys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, item[1]));
			keys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, item[1] + "_bold"));
			keys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, item[1] + "_italic"));
		}
		store.addKeys(keys.toArray(new OverlayPreferenceStore.OverlayKey[keys.size()]));
	}

	/** Rows of: display name, colour key, category. */
	protected abstract String[][] getSyntaxColorListModel();

	protected abstract ProjectionViewer createPreviewViewer(Composite parent, IVerticalRuler verticalRuler,
			IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles, IPreferenceStore store);

	protected abstract ScriptSourceViewerConfiguration createSimpleSourceViewerConfiguration(IColorManager colorManager,
			IPreferenceStore preferenceStore, ITextEditor editor, boolean configureFormatter);

	protected abstract void setDocumentPartitioning(IDocument document);

	protected abstract InputStream getPreviewContentReader();

	protected abstract ScriptTextTools getTextTools();

	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		list = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3));
		// Only the display name of each row goes into a flat list, and the category column is
		// ignored. DLTK instead groups the entries under their categories in a tree.
		for (String[] item : getSyntaxColorListModel()) {
			list.add(item[0]);
		}
		colorSelector = new ColorSelector(composite);
		bold = new Button(composite, SWT.CHECK);
		bold.setText("Bold");
		italic = new Button(composite, SWT.CHECK);
		italic.setText("Italic");
		list.addListener(SWT.Selection, e -> showSelected());
		colorSelector.addListener(e -> {
			String key = selectedKey();
			if (key != null) {
				PreferenceConverter.setValue(fStore, key, colorSelector.getColorValue());
			}
		});
		bold.addListener(SWT.Selection, e -> store("_bold", bold));
		italic.addListener(SWT.Selection, e -> store("_italic", italic));
		createPreview(composite);
		return composite;
	}

	private void createPreview(Composite parent) {
		IPreferenceStore store = fStore;
		ProjectionViewer viewer = createPreviewViewer(parent, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER, store);
		ScriptSourceViewerConfiguration configuration = createSimpleSourceViewerConfiguration(getTextTools().getColorManager(), store, null, false);
		viewer.configure(configuration);
		// the preview follows the colours and styles chosen on the page
		IPropertyChangeListener listener = e -> {
			if (configuration.affectsTextPresentation(e)) {
				configuration.handlePropertyChangeEvent(e);
				viewer.invalidateTextPresentation();
			}
		};
		store.addPropertyChangeListener(listener);
		viewer.getControl().addDisposeListener(e -> store.removePropertyChangeListener(listener));
		viewer.setEditable(false);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		IDocument document = new Document(previewText());
		setDocumentPartitioning(document);
		viewer.setDocument(document);
	}

	private String previewText() {
		try (InputStream in = getPreviewContentReader()) {
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private String selectedKey() {
		int index = list.getSelectionIndex();
		return index < 0 ? null : getSyntaxColorListModel()[index][1];
	}

	private void showSelected() {
		String key = selectedKey();
		if (key != null) {
			colorSelector.setColorValue(PreferenceConverter.getColor(fStore, key));
			bold.setSelection(fStore.getBoolean(key + "_bold"));
			italic.setSelection(fStore.getBoolean(key + "_italic"));
		}
	}

	private void store(String suffix, Button button) {
		String key = selectedKey();
		if (key != null) {
			fStore.setValue(key + suffix, button.getSelection());
		}
	}

	public void initialize() {
		if (list.getItemCount() > 0) {
			list.select(0);
			showSelected();
		}
	}

	public void performDefaults() {
		showSelected();
	}
}
