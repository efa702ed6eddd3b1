package org.eclipse.dltk.ui.text.folding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.ast.declarations.TypeDeclaration;
import org.eclipse.dltk.ast.parser.ISourceParser;
import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.core.DLTKLanguageManager;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractASTFoldingStructureProvider implements IFoldingStructureProvider {
	public static final String COMMENTS_FOLDING_ENABLED = "editor_comments_folding_enabled";
	public static final String INIT_FOLD_COMMENTS = "editor_folding_init_comments";
	public static final String INIT_FOLD_METHODS = "editor_folding_init_methods";
	public static final String FOLDING_LINES_LIMIT = "editor_folding_lines_limit";

	/** What the computation knows: the document and whether regions may start collapsed. */
	public static class FoldingStructureComputationContext {
		private final IDocument document;
		private final boolean allowCollapsing;

		public FoldingStructureComputationContext(IDocument document, boolean allowCollapsing) {
			this.document = document;
			this.allowCollapsing = allowCollapsing;
		}

		public boolean allowCollapsing() {
			return allowCollapsing;
		}

		public IDocument getDocument() {
			return document;
		}
	}

	/** A node to fold and its region. */
	public static class CodeBlock {
		public final ASTNode statement;
		public final IRegion region;

		public CodeBlock(ASTNode statement, IRegion region) {
			this.statement = statement;
			this.region = region;
		}
	}

	/** A region of the document to fold, and whether it starts collapsed. */
	public static class FoldedRegion {
		public final Position position;
		public final boolean collapsed;
		public final boolean comment;

		FoldedRegion(Position position, boolean collapsed, boolean comment) {
			this.position = position;
			this.collapsed = collapsed;
			this.comment = comment;
		}

		public String toString() {
			return position.offset + "+" + position.length + (collapsed ? " collapsed" : "");
		}
	}

	/** Collects the blocks of the nodes it is given, at an offset in the document. */
	protected static class FoldingASTVisitor extends ASTVisitor {
		private final List<CodeBlock> result = new ArrayList<CodeBlock>();
		private final int offset;

		protected FoldingASTVisitor(int offset) {
			this.offset = offset;
		}

		public boolean visit(MethodDeclaration node) throws Exception {
			add(node);
			return true;
		}

		public boolean visit(TypeDeclaration node) throws Exception {
			add(node);
			return true;
		}

		protected void add(ASTNode node) {
			result.add(new CodeBlock(node, new Region(offset + node.sourceStart(), node.sourceEnd() - node.sourceStart())));
		}

		protected void add(CodeBlock block) {
			result.add(block);
		}

		public List<CodeBlock> getResult() {
			return result;
		}
	}

	private IPreferenceStore store;
	private ITextEditor editor;
	private ProjectionViewer viewer;
	private boolean commentsFolding = true;
	private boolean initCollapseComments;
	private boolean initCollapseMethods;
	private int linesLimit = 2;
	private final Map<Annotation, FoldedRegion> current = new HashMap<Annotation, FoldedRegion>();

	public abstract IElementCommentResolver createElementCommentResolver(IModelElement modelElement, String lineDelimiter);

	public abstract String getCommentPartition();

	protected abstract ILog getLog();

	protected abstract String getDocPartition();

	protected abstract String getPartition();

	protected abstract IPartitionTokenScanner getPartitionScanner();

	protected abstract String[] getPartitionTypes();

	protected abstract String getNatureId();

	protected FoldingASTVisitor getFoldingVisitor(int offset) {
		return new FoldingASTVisitor(offset);
	}

	protected void initializePreferences(IPreferenceStore preferenceStore) {
		if (preferenceStore == null) {
			return;
		}
		commentsFolding = !preferenceStore.contains(COMMENTS_FOLDING_ENABLED) || preferenceStore.getBoolean(COMMENTS_FOLDING_ENABLED);
		initCollapseComments = preferenceStore.getBoolean(INIT_FOLD_COMMENTS);
		initCollapseMethods = preferenceStore.getBoolean(INIT_FOLD_METHODS);
		if (preferenceStore.contains(FOLDING_LINES_LIMIT)) {
			linesLimit = Math.max(2, preferenceStore.getInt(FOLDING_LINES_LIMIT));
		}
	}

	protected boolean initiallyCollapse(ASTNode node, FoldingStructureComputationContext ctx) {
		return ctx.allowCollapsing() && initCollapseMethods && node instanceof MethodDeclaration;
	}

	protected boolean initiallyCollapseComments(FoldingStructureComputationContext ctx) {
		return ctx.allowCollapsing() && initCollapseComments;
	}

	protected boolean mayCollapse(ASTNode node, FoldingStructureComputationContext ctx) {
		return node instanceof MethodDeclaration || node instanceof TypeDeclaration;
	}

	/**
	 * The regions to fold in the document: the multi-line comments of its partitions and the
	 * nodes of the module that the folding visitor collects; each covers whole lines.
	 */
	public List<FoldedRegion> computeFoldedRegions(IDocument document, ModuleDeclaration module, boolean allowCollapsing) {
		FoldingStructureComputationContext ctx = new FoldingStructureComputationContext(document, allowCollapsing);
		List<FoldedRegion> regions = new ArrayList<FoldedRegion>();
		if (commentsFolding) {
			for (IRegion comment : computeCommentsRanges(document.get())) {
				Position position = lines(document, comment.getOffset(), comment.getLength());
				if (position != null) {
					regions.add(new FoldedRegion(position, initiallyCollapseComments(ctx), true));
				}
			}
		}
		if (module != null) {
			FoldingASTVisitor visitor = getFoldingVisitor(0);
			try {
				module.traverse(visitor);
			} catch (Exception e) {
				return regions;
			}
			for (CodeBlock block : visitor.getResult()) {
				if (!mayCollapse(block.statement, ctx)) {
					continue;
				}
				Position position = lines(document, block.region.getOffset(), block.region.getLength());
				if (position != null) {
					regions.add(new FoldedRegion(position, initiallyCollapse(block.statement, ctx), false));
				}
			}
		}
		return regions;
	}

	/** The comment and documentation partitions of the contents. */
	protected List<IRegion> computeCommentsRanges(String contents) {
		List<IRegion> ranges = new ArrayList<IRegion>();
		IDocument document = new Document(contents);
		FastPartitioner partitioner = new FastPartitioner(getPartitionScanner(), getPartitionTypes());
		partitioner.connect(document);
		for (ITypedRegion region : partitioner.computePartitioning(0, contents.length())) {
			if (region.getType().equals(getCommentPartition()) || region.getType().equals(getDocPartition())) {
				ranges.add(region);
			}
		}
		partitioner.disconnect();
		return ranges;
	}

	/** The whole lines of the range when it spans at least the line limit; else null. */
	private Position lines(IDocument document, int offset, int length) {
		try {
			int start = document.getLineOfOffset(offset);
			int end = document.getLineOfOffset(Math.min(document.getLength(), offset + Math.max(0, length - 1)));
			if (end - start + 1 < linesLimit) {
				return null;
			}
			int startOffset = document.getLineOffset(start);
			int endOffset = end + 1 < document.getNumberOfLines() ? document.getLineOffset(end + 1) : document.getLength();
			return new Position(startOffset, endOffset - startOffset);
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Only stores the editor, viewer and store and adds no listener, so folding changes only when
	 * initialize runs again, while DLTK's provider updates its annotations as the document
	 * changes.
	 */
	public void install(ITextEditor textEditor, ProjectionViewer projectionViewer, IPreferenceStore preferenceStore) {
		this.editor = textEditor;
		this.viewer = projectionViewer;
		this.store = preferenceStore;
	}

	public void uninstall() {
		editor = null;
		viewer = null;
		current.clear();
	}

	/** Parses the editor's document and replaces the folding annotations with the new regions. */
	public void initialize() {
		if (viewer == null || viewer.getDocument() == null) {
			return;
		}
		initializePreferences(store);
		IDocument document = viewer.getDocument();
		ModuleDeclaration module = parse(document.get());
		ProjectionAnnotationModel model = viewer.getProjectionAnnotationModel();
		if (model == null) {
			return;
		}
		Map<Annotation, Position> additions = new HashMap<Annotation, Position>();
		Map<Annotation, FoldedRegion> added = new HashMap<Annotation, FoldedRegion>();
		for (FoldedRegion region : computeFoldedRegions(document, module, current.isEmpty())) {
			ProjectionAnnotation annotation = new ProjectionAnnotation(region.collapsed);
			additions.put(annotation, region.position);
			added.put(annotation, region);
		}
		model.modifyAnnotations(current.keySet().toArray(new Annotation[current.size()]), additions, null);
		current.clear();
		current.putAll(added);
	}

	private ModuleDeclaration parse(final String contents) {
		IDLTKLanguageToolkit toolkit = DLTKLanguageManager.getLanguageToolkit(getNatureId());
		ISourceParser parser = toolkit == null ? null : toolkit.getSourceParser();
		if (parser == null) {
			return null;
		}
		return parser.parse(new IModuleSource() {
			public String getSourceContents() {
				return contents;
			}

			public String getFileName() {
				return editor == null ? null : editor.getTitle();
			}
		}, null);
	}

	protected String getLineDelimiter(IDocument document) {
		return TextUtilities.getDefaultLineDelimiter(document);
	}
}
