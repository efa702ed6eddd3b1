package org.eclipse.dltk.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class CompletionProposal {
	public static final int FIELD_REF = 1;
	public static final int KEYWORD = 2;
	public static final int LABEL_REF = 3;
	public static final int LOCAL_VARIABLE_REF = 4;
	public static final int METHOD_REF = 5;
	public static final int METHOD_DECLARATION = 6;
	public static final int TYPE_REF = 7;
	public static final int VARIABLE_DECLARATION = 8;
	public static final int POTENTIAL_METHOD_DECLARATION = 9;
	public static final int METHOD_NAME_REFERENCE = 10;
	public static final int PACKAGE_REF = 11;

	private final int kind;
	private final int completionLocation;
	private String name = "";
	private String completion = "";
	private int flags;
	private int relevance;
	private int replaceStart;
	private int replaceEnd;
	private String[] parameterNames;
	private IModelElement modelElement;

	protected CompletionProposal(int kind, int completionLocation) {
		this.kind = kind;
		this.completionLocation = completionLocation;
	}

	public static CompletionProposal create(int kind, int completionOffset) {
		return new CompletionProposal(kind, completionOffset);
	}

	public int getKind() {
		return kind;
	}

	public int getCompletionLocation() {
		return completionLocation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompletion() {
		return completion;
	}

	public void setCompletion(String completion) {
		this.completion = completion;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getRelevance() {
		return relevance;
	}

	public void setRelevance(int relevance) {
		this.relevance = relevance;
	}

	public int getReplaceStart() {
		return replaceStart;
	}

	public int getReplaceEnd() {
		return replaceEnd;
	}

	public void setReplaceRange(int start, int end) {
		this.replaceStart = start;
		this.replaceEnd = end;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public void setParameterNames(String[] parameterNames) {
		this.parameterNames = parameterNames;
	}

	public IModelElement getModelElement() {
		return modelElement;
	}

	public void setModelElement(IModelElement modelElement) {
		this.modelElement = modelElement;
	}
}
