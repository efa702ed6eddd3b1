/*
 * Builds hover documentation for an X3 method by merging what its header comment says with what
 * the project's documentation manager returns. For the source side, getHeaderComment walks upward
 * from the declaration, collecting "#*"-prefixed comment lines. The private constructor then reads
 * that text through SubstitutionTextReader, and computeSubstitution routes it. Plain text before
 * the first '@' goes into description. From that '@' on, processSimpleTag consumes the rest and
 * files each tag into the list fields. mergeMethodInfo combines both sources, preferring
 * header-comment values, and rebuilds parameters from the declared signature, enriched with kind
 * and type from the method's child fields.
 */
package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodParamInfo;
import com.zenvonor.x3.xdt.common.core.metadata.X3DocumentationManager;
import com.zenvonor.x3.xdt.dltk.ui.text.X3Partitions;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.core.IBuffer;
import org.eclipse.dltk.core.IField;
import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IParameter;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ISourceRange;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.internal.ui.text.SubstitutionTextReader;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

/**
 * Each instance parses exactly one comment string, all of it inside the constructor, and is then
 * read only through its fields.
 */
public class X3JavadocAnalyser extends SubstitutionTextReader {

	/**
	 * Holds one parsed tag; handleTag fills scope with the tag name that counts and deprecated
	 * with the tag's text.
	 */
	private static class Pair {
		/** The tag. */
		String fTag;
		/** The text. */
		String fContent;

		/**
		 * Creates a new pair.
		 * 
		 * @param tag
		 *            the tag
		 * @param content
		 *            the text
		 */
		Pair(String tag, String content) {
			fTag = tag;
			fContent = content;
		}
	}

	/**
	 * Receives every character read before the first '@', with any "{...}" block already reduced
	 * by processBlockTag.
	 */
	private final StringBuffer description = new StringBuffer();
	/**
	 * All list fields stay null until the first '@' is read, because processSimpleTag creates
	 * them; callers must null-check them.
	 */
	private List<String> fParameters;
	private String fReturn;
	private List<String> fExceptions;
	private List<String> fAuthors;
	private List<String> fSees;
	private List<String> fSince;
	private List<String> fVersion;
	private List<Pair> fRest;
	private Pair deprecated;
	private Pair scope;

	/**
	 * Extracts method information from the header comment of a member.
	 * 
	 * @param member
	 *            the member
	 * @return the method information, or <code>null</code> if there is no header
	 *         comment
	 */
	private static XdtMethodInfo getMethodInfoFromSource(IMember member) {
		// An empty or missing comment yields null so mergeMethodInfo can tell that there is no
		// source information.
		String javadoc = getHeaderComment(member);
		if (javadoc == null || javadoc.isEmpty())
			return null;
		IMethod method = null;
		if (member instanceof IMethod)
			method = (IMethod) member;

		Reader reader = new StringReader(javadoc);
		// The constructor parses the whole text, so the analyser's fields are complete on return.
		X3JavadocAnalyser analyser = new X3JavadocAnalyser(reader);
		String program = XdtEnvironment.getFileNameWithoutExt(member.getSourceModule().getElementName());
		String subprog = member.getElementName();
		XdtMethodInfo methodInfo = new XdtMethodInfo();
		// Code is the module name without extension joined to the member name, e.g. "ZORD" and
		// "TOTAL" give "ZORD.TOTAL".
		methodInfo.setCode(program + "." + subprog);
		String text = analyser.description.toString();
		if (text != null && !text.isEmpty())
			methodInfo.setText(text);
		if (analyser.deprecated != null)
			methodInfo.setDeprecated(analyser.deprecated.fContent);
		if (analyser.scope != null)
			methodInfo.setScope(analyser.scope.fTag);
		// Only the first @see and @since are kept, while fReturn already holds the last @return.
		if (analyser.fSees != null && !analyser.fSees.isEmpty())
			methodInfo.setSee(analyser.fSees.get(0));
		if (analyser.fSince != null && !analyser.fSince.isEmpty())
			methodInfo.setSince(analyser.fSince.get(0));
		if (analyser.fReturn != null && !analyser.fReturn.isEmpty())
			methodInfo.setReturnText(analyser.fReturn);
		try {
			// Marks the info as a function when bit 4 of the method flags is set; isFunction below
			// depends on this.
			if ((method.getFlags() & 4) != 0)
				methodInfo.setType(XdtMethodInfo.FUNPROG);
		} catch (ModelException e) {
		}

		if (methodInfo.isFunction()) {
			try {
				String type = method.getType();
				int number = getTypeNumber(type);
				methodInfo.setReturnTypeNumber(number);
			} catch (ModelException e) {
			}
		}

		if (analyser.fParameters != null) {
			Iterator<String> e = analyser.fParameters.iterator();
			while (e.hasNext()) {

				String s = e.next();
				String code = s;
				String name = "";
				// Splits "@param" text at the first blank, so "pQty the quantity" gives code
				// "pQty" and name "the quantity"; text without a blank becomes the code with an
				// empty name.
				int firstBlank = s.indexOf(" ");
				if (firstBlank > 0) {
					code = s.substring(0, firstBlank);
					name = s.substring(firstBlank + 1);
				}
				methodInfo.addParam(code, name);

			}
		}
		return methodInfo;
	}

	/**
	 * Creates a new javadoc analyser based on the given reader.
	 * 
	 * @param reader
	 *            the reader
	 */
	private X3JavadocAnalyser(Reader reader) {
		super(reader);
		// Whitespace is kept so that descriptions and tag texts keep their spacing and line
		// breaks.
		setSkipWhitespace(false);
		try {
			// Reading the whole string drives computeSubstitution for each character, which fills
			// description and the tag fields; a read failure leaves whatever was parsed so far.
			getString();
		} catch (IOException e) {
		}
	}

	/**
	 * Gets the current tag. Stops when the end of input has been reached or when
	 * the first character that is neither a letter nor a '.' occurred.
	 * 
	 * @param buffer
	 *            the buffer
	 * @return the character that terminated the tag, or -1 at end of input
	 * @exception IOException
	 *                in case reading from the stream fails
	 */
	private int getTag(StringBuffer buffer) throws IOException {
		// Tag names are letters and '.', so "@param x" puts "@param" in the buffer and returns the
		// blank that ended it.
		int c = nextChar();
		while (c == '.' || (c != -1 && Character.isLetter((char) c))) {
			buffer.append((char) c);
			c = nextChar();
		}
		return c;
	}

	/**
	 * Gets the content until the given character.
	 * 
	 * @param buffer
	 *            the buffer
	 * @param stopChar
	 *            the stop character
	 * @return the stop character, or -1 in case of eof
	 * @exception IOException
	 *                in case reading from the stream fails
	 */
	private int getContent(StringBuffer buffer, char stopChar) throws IOException {
		int c = nextChar();
		while (c != -1 && c != stopChar) {
			buffer.append((char) c);
			c = nextChar();
		}
		return c;
	}

	/**
	 * Gets the content until a new tag starts.
	 * 
	 * @param buffer
	 *            the buffer
	 * @return the first character of the tag or -1 in case of eof
	 * @exception IOException
	 *                in case reading from the stream fails
	 */
	private int getContentUntilNextTag(StringBuffer buffer) throws IOException {
		// Reads tag text up to the next '@', which is returned unconsumed-in-meaning so
		// processSimpleTag can start the next tag with it.
		int c = nextChar();
		boolean blockStartRead = false;
		while (c != -1) {
			if (c == '@') {
				return c;
			}

			// The '{' itself is never appended; processBlockTag reads what follows it and supplies
			// the replacement text.
			if (blockStartRead) {
				String subst = processBlockTag();
				buffer.append(subst);
				blockStartRead = false;
			} else
				buffer.append((char) c);

			c = nextChar();
			// Checked only after a character has been read here, so a '{' as the very first
			// character is copied literally.
			blockStartRead = c == '{';
		}
		return c;
	}

	/**
	 * Replaces '#' qualifiers by '.'. Works on strings which contain '<a' and
	 * tries not to interfere with these partial html tags.
	 * 
	 * @param qualification
	 *            the qualification to rewrite
	 * @return the new qualification
	 */
	private String substituteQualification(String qualification) {
		String result;
		// Inside an "<a ...>" tag '#' is kept so anchors in links survive; elsewhere '#' becomes
		// '.'. Each replacement keeps the length, so index i stays valid.
		if (qualification.indexOf("<a") != -1) { //$NON-NLS-1$
			int length = qualification.length();
			result = qualification;
			boolean insideTag = false;
			for (int i = 0; i < length; i++) {
				char charAt;

				charAt = result.charAt(i);
				if (charAt == '<') {
					if (i + 1 < length && result.charAt(i + 1) == 'a')
						insideTag = true;
				}
				if (charAt == '>') {
					insideTag = false;
				}
				if (charAt == '#' && !insideTag) { //$NON-NLS-1$
					result = result.substring(0, i) + "." + result.substring(i + 1); //$NON-NLS-1$
				}
			}
		} else
			result = qualification.replace('#', '.');
		// A leading qualifier is dropped, so "#TOTAL" becomes "TOTAL" while "ZORD#TOTAL" becomes
		// "ZORD.TOTAL".
		if (result.startsWith(".")) //$NON-NLS-1$
			result = result.substring(1);
		return result;
	}

	/**
	 * Handles the tag and contents.
	 * 
	 * @param tag
	 *            the tag
	 * @param tagContent
	 *            the content for the given tag
	 */
	private void handleTag(String tag, String tagContent) {
		tagContent = tagContent.trim();
		// Repeated @return, @deprecated or scope tags overwrite earlier ones, so the last
		// occurrence wins; list tags keep every occurrence in order.
		if ("@param".equals(tag)) { //$NON-NLS-1$
			fParameters.add(tagContent);
		} else if ("@return".equals(tag)) { //$NON-NLS-1$
			fReturn = tagContent;
		} else if ("@exception".equals(tag)) { //$NON-NLS-1$
			fExceptions.add(tagContent);
		} else if ("@throws".equals(tag)) { //$NON-NLS-1$
			fExceptions.add(tagContent);
		} else if ("@author".equals(tag)) { //$NON-NLS-1$
			fAuthors.add(substituteQualification(tagContent));
		} else if ("@see".equals(tag)) { //$NON-NLS-1$
			fSees.add(substituteQualification(tagContent));
		} else if ("@since".equals(tag)) { //$NON-NLS-1$
			fSince.add(substituteQualification(tagContent));
		} else if ("@version".equals(tag)) { //$NON-NLS-1$
			fVersion.add(substituteQualification(tagContent));
		} else if ("@deprecated".equals(tag)) { //$NON-NLS-1$
			deprecated = new Pair(tag, tagContent.trim());
		} else if ("@public".equals(tag)) { //$NON-NLS-1$
			scope = new Pair(tag, tagContent.trim());
		} else if ("@internal".equals(tag)) { //$NON-NLS-1$
			scope = new Pair(tag, tagContent.trim());
		} else if ("@protected".equals(tag)) { //$NON-NLS-1$
			scope = new Pair(tag, tagContent.trim());
		} else if ("@private".equals(tag)) { //$NON-NLS-1$
			scope = new Pair(tag, tagContent.trim());
		} else if (tagContent != null) {
			fRest.add(new Pair(tag, tagContent));
		}
	}

	/**
	 * A simple tag is started by a "@". Reads all remaining tags up to the end
	 * of input.
	 * 
	 * @return the substituted string
	 * @exception IOException
	 *                in case reading from the stream fails
	 */
	private String processSimpleTag() throws IOException {

		// Lists are created here, on the first '@', which is why descriptions without any tag
		// leave them null.
		fParameters = new ArrayList<String>();
		fExceptions = new ArrayList<String>();
		fAuthors = new ArrayList<String>();
		fSees = new ArrayList<String>();
		fSince = new ArrayList<String>();
		fVersion = new ArrayList<String>();
		fRest = new ArrayList<Pair>();
		deprecated = null;
		fReturn = ""; //$NON-NLS-1$

		// get tag
		StringBuffer buffer = new StringBuffer();

		// Starts with '@' because computeSubstitution has already consumed the character that
		// triggered this call.
		int c = '@';
		while (c != -1) {
			buffer.setLength(0);
			buffer.append((char) c);
			c = getTag(buffer);
			String tag = buffer.toString();
			buffer.setLength(0);
			// At end of input right after a tag name, the tag is still handled, with empty
			// content.
			if (c != -1) {
				buffer.append((char) c);
				c = getContentUntilNextTag(buffer);
			}

			handleTag(tag, buffer.toString());
		}
		// Returning null adds nothing to the output; all results are already stored in the fields,
		// and the input is exhausted.
		return null;

	}

	/**
	 * A block tag is started by a "{@*" construct.
	 * 
	 * @return the substituted string
	 * @exception IOException
	 *                in case reading from the stream fails
	 */
	private String processBlockTag() throws IOException {
		// Anything other than an @ is returned as is.
		int c = nextChar();
		// A '{' not followed by '@' is passed through together with the character after it, so
		// "{x" stays "{x".
		if (c != '@') {
			StringBuffer buffer = new StringBuffer();
			buffer.append('{');
			buffer.append((char) c);
			return buffer.toString();
		}

		StringBuffer buffer = new StringBuffer();
		if (c != -1) {
			buffer.setLength(0);
			buffer.append((char) c);
			// The block's tag name, such as "@link", is read and discarded; only its text up to
			// '}' is returned, e.g. "{@link Foo}" gives " Foo".
			c = getTag(buffer);
			buffer.toString();
			buffer.setLength(0);
			if (c != -1 && c != '}') {
				buffer.append((char) c);
				c = getContent(buffer, '}');
			}
		}
		return buffer.toString();
	}

	/*
	 * @see SubstitutionTextReader#computeSubstitution(int)
	 */
	protected String computeSubstitution(int c) throws IOException {

		// Only the first '@' reaches here, since processSimpleTag reads the rest of the input
		// itself.
		if (c == '@') {
			return processSimpleTag();
		}

		if (c == '{') {
			description.append(processBlockTag());
			return null;
		}
		description.append((char) c);
		return null;

	}

	/**
	 * Returns the line including its delimiter; callers trim it.
	 */
	private static String getLine(Document d, int line) throws BadLocationException {
		return d.get(d.getLineOffset(line), d.getLineLength(line));
	}

	private static String getHeaderComment(IMember member) {
		try {
			ISourceRange range = member.getSourceRange();
			if (range == null)
				return null;
			IBuffer buf = null;
			ISourceModule compilationUnit = member.getSourceModule();
			// Reconciles the module first so the source range offsets match the buffer contents;
			// if that fails, no comment is returned.
			if (!compilationUnit.isConsistent()) {
				compilationUnit.makeConsistent(null);
				if (!compilationUnit.isConsistent())
					return null;
			}
			buf = compilationUnit.getBuffer();
			if (buf == null)
				return null;

			int start = range.getOffset();
			String contents = buf.getContents();
			StringBuffer result = new StringBuffer();
			Document doc = new Document(contents);
			int line;
			try {
				line = doc.getLineOfOffset(start);
				// Scanning starts on the line above the declaration and moves upward.
				line--;
				if (line < 0)
					return null;

				// Blank lines between the declaration and the comment are skipped, but once a
				// comment line with text has been kept, a blank line ends the comment.
				boolean emptyEnd = true; // remove empty lines
				for (; line >= 0; line--) {
					String curLine = getLine(doc, line);
					String curLineTrimmed = curLine.trim();
					// Any line starting with "#*" counts as comment, which also covers "#**" and
					// "#*!"; the first other non-blank line stops the scan.
					if ((curLineTrimmed.length() != 0 || !emptyEnd) && !curLineTrimmed.startsWith("#**")
							&& !curLineTrimmed.startsWith("#*") && !curLineTrimmed.startsWith("#*!"))
						break;

					// strip comment markup
					while (curLineTrimmed.length() > 0 && curLineTrimmed.startsWith("#**"))
						curLineTrimmed = curLineTrimmed.substring(X3Partitions.X3_JAVADOC_START_MARKUP_LG);
					// A "#*!" line contributes nothing, though it does not end the comment.
					while (curLineTrimmed.length() > 0 && curLineTrimmed.startsWith("#*!"))
						curLineTrimmed = ""; // ignore the remainder of the line
					while (curLineTrimmed.length() > 0 && curLineTrimmed.startsWith("#*")) {
						// One space after the line marker is removed so that indentation deeper
						// than a single space survives.
						curLineTrimmed = curLineTrimmed.substring(X3Partitions.X3_JAVADOC_LINE_MARKUP_LG);
						if (curLineTrimmed.length() > 0 && curLineTrimmed.charAt(0) == ' ') {
							curLineTrimmed = curLineTrimmed.substring(1);
						}
					}

					if (curLineTrimmed.length() != 0) {
						emptyEnd = false;
						// Lines are inserted at the front, each preceded by a newline, because the
						// scan runs bottom to top; the final trim removes the leading newline.
						result.insert(0, curLineTrimmed);
					}
					result.insert(0, "\n");
				}
			} catch (BadLocationException e) {
				return null;
			}

			return result.toString().trim();
		} catch (ModelException e) {
			return null;
		}
	}

	/**
	 * Returns the method information of the given method, merged from its header
	 * comment and from the server documentation.
	 *
	 * @param method
	 *            the method
	 * @param includeSourceInfo
	 *            whether the header comment is read
	 * @param includeServerInfo
	 *            whether the server documentation is read
	 * @return the merged method information, or <code>null</code> if nothing was
	 *         found.
	 */
	public static XdtMethodInfo getMergedMethodInfo(IMethod method, boolean includeSourceInfo,
			boolean includeServerInfo) {
		// Either source can be switched off; mergeMethodInfo copes with either or both being null.
		XdtMethodInfo serverMethodInfo = includeServerInfo ? getMethodInfoFromServer(method) : null;
		XdtMethodInfo sourceMethodInfo = includeSourceInfo ? getMethodInfoFromSource(method) : null;
		return mergeMethodInfo(method, sourceMethodInfo, serverMethodInfo);
	}

	private static void enrichParam(IMethod method, XdtMethodParamInfo element) {
		try {
			IModelElement elt[] = method.getChildren();
			for (IModelElement e : elt) {
				// A parameter is matched to the method's child field whose name equals its code;
				// only the first match is used.
				if (e instanceof IField && element.getCode().equals(e.getElementName())) {
					IField fld = (IField) e;
					enrichParamInfo(fld, element);
					break;
				}
			}

		} catch (ModelException e) {
		}
	}

	public static XdtMethodParamInfo enrichParamInfo(IField field, XdtMethodParamInfo element) {
		try {
			// With no existing element, a new one is created from the field's name with an empty
			// description.
			if (element == null) {
				element = new XdtMethodParamInfo(field.getElementName(), "");
			}
			int flags = field.getFlags();
			// Kind is taken from the first set bit in the order 0x100, 0x80, 0x200; with none set,
			// the element is returned without changes.
			String kind = (flags & 0x100) != 0 ? "Value" : null;
			if (kind == null)
				kind = (flags & 0x80) != 0 ? "Variable" : null;
			if (kind == null)
				kind = (flags & 0x200) != 0 ? "Const" : null;
			if (kind != null) {
				String type = field.getType();
				if (type == null) {
					// Without a declared type, it is read from the source between the kind keyword
					// and the field name, e.g. "Value Integer AMOUNT" gives "Integer".
					String source = field.getSource();
					int start = source.indexOf(kind);
					if (start > -1) {
						source = source.substring(start + kind.length()).trim();
						start = source.indexOf(field.getElementName());
						if (start > -1) {
							type = source.substring(0, start).trim();
						}
					}
				}
				element.setTypeNumber(getTypeNumber(type));
				element.setType(type);
				element.setKindNumber(getArgNumber(kind));
				element.setKind(kind);
			}

			return element;

		} catch (ModelException e) {
		}

		// Null is returned only when a model call fails.
		return null;
	}

	private static XdtMethodInfo mergeMethodInfo(IMethod method, XdtMethodInfo sourceMethodInfo,
			XdtMethodInfo serverMethodInfo) {
		IParameter[] params = null;
		try {
			params = method.getParameters();
		} catch (ModelException e) {
		}
		// Null is returned only when there is no server info, no source info and no declared
		// parameter.
		if (serverMethodInfo == null && sourceMethodInfo == null && (params == null || params.length == 0))
			return null;
		XdtMethodInfo mergedMethodInfo = new XdtMethodInfo();
		if (serverMethodInfo != null) {
			// These values exist only in server documentation, so they are copied directly.
			mergedMethodInfo.setName(serverMethodInfo.getName());
			mergedMethodInfo.setActivityCode(serverMethodInfo.getActivityCode());
			mergedMethodInfo.setKind(serverMethodInfo.getKind());
			mergedMethodInfo.setKindNumber(serverMethodInfo.getKindNumber());
			mergedMethodInfo.setModule(serverMethodInfo.getModule());
			mergedMethodInfo.setModuleNumber(serverMethodInfo.getModuleNumber());
			mergedMethodInfo.setReturnType(serverMethodInfo.getReturnType());
			mergedMethodInfo.setReturnTypeNumber(serverMethodInfo.getReturnTypeNumber());
		}

		// Each shared value prefers the header comment: getDefaultValue returns the source value
		// unless it is null, and only then the server value.
		mergedMethodInfo.setCode(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getCode(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getCode()));
		mergedMethodInfo.setType(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getType(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getType()));
		mergedMethodInfo.setText(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getText(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getText()));
		mergedMethodInfo.setSee(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getSee(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getSee()));
		mergedMethodInfo.setSince(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getSince(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getSince()));
		mergedMethodInfo.setReturnText(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getReturnText(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getReturnText()));
		mergedMethodInfo.setDeprecated(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getDeprecated(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getDeprecated()));
		mergedMethodInfo.setScope(
				getDefaultValue(serverMethodInfo == null ? null : serverMethodInfo.getScope(),
						sourceMethodInfo == null ? null : sourceMethodInfo.getScope()));
		// Overrides the server return type number set above whenever the source gives one other
		// than -1.
		mergedMethodInfo
				.setReturnTypeNumber(getDefaultValue(
						serverMethodInfo == null ? -1 : serverMethodInfo.getReturnTypeNumber(),
						sourceMethodInfo == null ? -1 : sourceMethodInfo.getReturnTypeNumber()));

		List<XdtMethodParamInfo> sourceParams = new ArrayList<>();
		List<XdtMethodParamInfo> serverParams = new ArrayList<>();

		if (sourceMethodInfo != null && sourceMethodInfo.getParamNumber() != 0) {
			sourceParams = sourceMethodInfo.getParam();
		}

		if (serverMethodInfo != null && serverMethodInfo.getParamNumber() != 0) {
			serverParams = serverMethodInfo.getParam();
		}

		if (params != null) {
			int lg = params.length;
			// Parameters follow the declared order; each takes its documentation from the source,
			// then the server, and otherwise gets a blank entry named after the parameter.
			for (int i = 0; i < lg; i++) {
				XdtMethodParamInfo element = sourceMethodInfo == null ? null
						: sourceMethodInfo.getParam(params[i].getName());
				if (element == null) {
					element = serverMethodInfo == null ? null : serverMethodInfo.getParam(params[i].getName());

				}
				if (element == null) {
					element = new XdtMethodParamInfo(params[i].getName(), "");
				}
				enrichParam(method, element);
				mergedMethodInfo.addParam(element);

			}

		}

		// After the declared parameters, every source and then every server parameter is passed
		// again to addParam with the flag true.
		for (XdtMethodParamInfo element : sourceParams) {
			mergedMethodInfo.addParam(element, true);
		}

		for (XdtMethodParamInfo element : serverParams) {
			mergedMethodInfo.addParam(element, true);
		}

		return mergedMethodInfo;
	}

	/**
	 * Returns second when it is non-null, otherwise first, e.g. ("server", "source") gives
	 * "source" and ("server", null) gives "server".
	 */
	private static String getDefaultValue(String first, String second) {
		if (first == null && second == null)
			return null;
		if (second == null)
			return first;

		return second;
	}

	/**
	 * Uses -1 as "absent", e.g. (3, -1) gives 3 and (3, 5) gives 5.
	 */
	private static int getDefaultValue(int first, int second) {
		if (first == -1 && second == -1)
			return -1;
		if (second == -1)
			return first;

		return second;
	}

	public static X3DocumentationManager getX3DocumentationManager(IMember member) {

		IProject project = member.getScriptProject().getProject();
		return getX3DocumentationManager(project);

	}

	public static X3DocumentationManager getX3DocumentationManager(IProject project) {
		return X3CommonCore.getDocumentationManager(project);
	}

	private static XdtMethodInfo getMethodInfoFromServer(IMethod member) {
		X3DocumentationManager docManager = getX3DocumentationManager(member);
		if (docManager == null)
			return null;
		// Queries use the same program and method names that getMethodInfoFromSource joins into
		// its code.
		String program = XdtEnvironment.getFileNameWithoutExt(member.getSourceModule().getElementName());
		String method = member.getElementName();
		return docManager.getMethodDocumentation(program, method);
	}

	/**
	 * Unknown names, including null, map to 1.
	 */
	private static int getTypeNumber(String type) {
		if ("Integer".equals(type))
			return 2;
		if ("Decimal".equals(type))
			return 3;
		if ("Date".equals(type))
			return 4;
		if ("Libelle".equals(type))
			return 5;
		if ("Clbfile".equals(type))
			return 6;
		if ("Blbfile".equals(type))
			return 7;
		if ("Structure".equals(type))
			return 8;

		return 1;

	}

	/**
	 * Both "Variable" and unknown kinds map to 1.
	 */
	private static int getArgNumber(String type) {
		if ("Value".equals(type))
			return 2;
		if ("Const".equals(type))
			return 3;
		return 1;

	}

}
