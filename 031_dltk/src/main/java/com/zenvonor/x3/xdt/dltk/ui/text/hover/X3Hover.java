/*
 * Builds editor hover content for X3 source from the word under the mouse. internalGetHoverInfo is
 * reached through getHoverInfo2: it first requires model elements at the region, then
 * getHoverInfo_while_waiting_parser reads the hovered text. That text is looked up as an object in
 * the X3 metadata, or, for the word "mess", parsed as a message reference. The result is wrapped
 * as decorated HTML in an X3BrowserInformationControlInput. Two lazily built control creators are
 * linked, so a hover can open a larger presenter whose back and forward actions walk the input
 * chain through getPrevious and getNext.
 */
package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.metadata.X3MetaManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3ObjectType;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.core.X3Plugin;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.Reader;
import java.io.StringReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.dltk.core.IField;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;
import org.eclipse.jface.internal.text.html.BrowserInput;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension4;
import org.eclipse.jface.text.IInputChangedListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;

@Deprecated
public class X3Hover extends AbstractX3EditorTextHover
{
	/**
	 * The style sheet (css).
	 */
	private static String fgStyleSheet;

	/**
	 * The hover control creator.
	 */
	private IInformationControlCreator fHoverControlCreator;

	/*
	 * @see ITextHoverExtension2#getHoverControlCreator()
	 */
	@Override
	public IInformationControlCreator getHoverControlCreator()
	{
		// Built once per hover instance and then reused; it wraps the presenter creator so the
		// small hover control can hand off to the larger presenter control.
		if (this.fHoverControlCreator == null)
			this.fHoverControlCreator = new HoverControlCreator(getInformationPresenterControlCreator());
		return this.fHoverControlCreator;
	}

	/**
	 * The presentation control creator.
	 */
	private IInformationControlCreator fPresenterControlCreator;

	@Override
	public IInformationControlCreator getInformationPresenterControlCreator()
	{
		// Created once and shared: the hover creator built in getHoverControlCreator receives this
		// same instance.
		if (this.fPresenterControlCreator == null)
			this.fPresenterControlCreator = new PresenterControlCreator();
		return this.fPresenterControlCreator;
	}

	private static void addLinkListener(BrowserInformationControl iControl)
	{
	}

	/**
	 * Returns a fixed string for any viewer and region; the HTML hover content comes from
	 * getHoverInfo2.
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
	{
		return "((X3BrowserInformationControlInput)getHoverInfo2(textViewer, hoverRegion)).getHtml()";
	}

	/**
	 * A null result means nothing was found for the region, and no hover input is produced.
	 */
	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
	{
		return internalGetHoverInfo(textViewer, hoverRegion);
	}

	private X3BrowserInformationControlInput internalGetHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
	{
		// The word is only looked up when the model reports at least one element here, so a word
		// with metadata but no model element gets no hover.
		IModelElement[] elements = getX3ElementsAt(textViewer, hoverRegion);

		if ((elements == null) || (elements.length == 0))
			return null;

		// For a single field element the constant lookup runs, but its result is discarded and does
		// not reach the hover text.
		if ((elements.length == 1) && (elements[0].getElementType() == IModelElement.FIELD))
			getConstantValue((IField) elements[0], hoverRegion);

		// Passing null as previous input starts a fresh history chain, so the presenter's Back
		// action starts disabled.
		return getHoverInfo_while_waiting_parser(textViewer, hoverRegion, null);
	}

	/**
	 * Gets the hover info for the X3 elements, including the source.
	 * 
	 * @param elements
	 *            X3 elements possibly with source
	 * @param constantValue
	 *            the constant value
	 * @param previousInput
	 *            the previous input or <code>null</code> if no previous input
	 *            available
	 * @return the hover info
	 */
	private X3BrowserInformationControlInput getHoverInfo(IModelElement[] elements, String constantValue,
			X3BrowserInformationControlInput previousInput)
	{
		int nResults = elements.length;

		StringBuffer buffer = new StringBuffer();

		boolean hasContents = false;
		IModelElement element = null;
		int leadingImageWidth = 0;
		// With several elements, each pass only writes an empty bullet list and hasContents stays
		// false, so this path returns null at the check below.
		if (nResults > 1)
		{
			for (int i = 0; i < elements.length; i++)
			{
				HTMLPrinter.startBulletList(buffer);
				IModelElement curr = elements[i];
				HTMLPrinter.endBulletList(buffer);
			}
		}
		else
		{
			// Single element: a fixed HTML paragraph is emitted, and the leading image width of 20
			// is carried into the input.
			element = elements[0];
			System.out.println("Text hover element = " + element);
			Reader reader;
			try
			{
				String content = "<strong>X3BrowserInformationControlInput WWWWWW AAAAA ZZZZZ</strong><BR><BR>" + "getHoverInfo()<BR>" +

				"Lien vers " + "<a HREF=\"" + "http://www.vendor.example" + "\">" + "Vendor" + "</a><BR>" + "<var>" + "abcdefghijklmnopqrstuvwxyz" + "</var>";
				reader = content == null ? null : new StringReader(content);
			}
			catch (Exception ex)
			{
				reader = new StringReader("JavaHoverMessages.JavadocHover_error_gettingJavadoc");
				X3Plugin.logException(ex);
			}
			if (reader != null)
			{
				HTMLPrinter.addParagraph(buffer, reader);
			}
			hasContents = true;
			leadingImageWidth = 20;
		}

		if (!hasContents)
			return null;

		if (buffer.length() > 0)
		{
			// The prolog with the presenter style sheet and the epilog turn the fragment into a
			// complete HTML page before it is wrapped with the element.
			HTMLPrinter.insertPageProlog(buffer, 0, X3PresenterControlCreator.getStyleSheet());
			HTMLPrinter.addPageEpilog(buffer);
			return new X3BrowserInformationControlInput(previousInput, element, buffer.toString(), leadingImageWidth);
		}

		return null;
	}

	private X3BrowserInformationControlInput getHoverInfo_while_waiting_parser(ITextViewer textViewer, IRegion hoverRegion,
			X3BrowserInformationControlInput previousInput)
	{
		String content = null;
		StringBuffer buffer = new StringBuffer();

		// A null region yields no hover; a zero-length region skips every lookup, leaves content
		// null and falls through to the null return.
		if (hoverRegion == null)
			return null;
		try
		{
			if (hoverRegion.getLength() > 0)
			{

				final IRegion lineRegion = textViewer.getDocument().getLineInformationOfOffset(hoverRegion.getOffset());
				textViewer.getDocument().get(lineRegion.getOffset(), lineRegion.getLength());

				// The exact hovered text is the key for every lookup below; comparisons with it
				// are case-sensitive.
				final String hoverText = textViewer.getDocument().get(hoverRegion.getOffset(), hoverRegion.getLength());

				String tipText;

				// For "mess" the arguments after the word are parsed. Example: in mess(12, 34, 5),
				// getMessageNum returns {12, 34, 5}, and the lookup receives chapter 34, number
				// 12, file 5.
				if (hoverText.equals("mess"))
				{
					try
					{
						final int[] values = getMessageNum(textViewer, hoverRegion);
						tipText = getLocalMenuTextInfo(values[1], values[0], values[2]);
						// When the message lookup yields null, the fixed not-found message becomes
						// the content.
						if (tipText == null)
							content = X3Messages.MESS_NOT_FOUND_MSG;
						else
							content = tipText;
					}
					catch (Exception ex2)
					{
						// Any parse failure suppresses the whole hover. Such failures include
						// fewer than three numbers, non-numeric text, or no text read after the
						// word.
						return null;
					}
				}
				// This runs for every word, "mess" included, and assigns after the message branch,
				// so a non-null object description replaces the message text.
				tipText = getObjectTextInfo(hoverText);
				if (tipText != null)
					content = tipText;

				tipText = EditorHelper.getKeyWordTextInfo(hoverText);
			}
		}
		catch (BadLocationException ex)
		{
		}

		Reader reader;
		try
		{
			// The content is wrapped in one HTML paragraph; null content leaves the buffer empty,
			// and the method returns null.
			reader = content == null ? null : new StringReader(content);
		}
		catch (Exception ex)
		{
			reader = null;
			X3Plugin.logException(ex);
		}
		if (reader != null)
		{
			HTMLPrinter.addParagraph(buffer, reader);
		}
		if (buffer.length() > 0)
		{
			// Decoration comes from X3PresenterControlCreator; no model element is attached, so
			// the element is null and the image width is 0.
			final String tip = X3PresenterControlCreator.getHmtlDecoratedText(buffer.toString());
			return new X3BrowserInformationControlInput(previousInput, null, tip, 0);
		}
		return null;
	}

	private String getConstantValue(IField resolvedMember, IRegion region)
	{
		return "getConstantValue";
	}

	private int[] getMessageNum(ITextViewer textViewer, IRegion hoverRegion)
	{
		// The result is always three ints, taken in text order from the comma-separated arguments
		// after the hovered word.
		final int[] values = new int[3];
		String message = null;
		int len = -1;
		try
		{
			final IDocument document = textViewer.getDocument();
			int pos = hoverRegion.getOffset() + hoverRegion.getLength();
			final int length = document.getLength();
			// Scans forward from the end of the hovered word and stops at the first ')' or letter,
			// or at the end of the document.
			for (; pos < length; ++pos)
			{
				final char c = document.getChar(pos);
				if (c == ')')
				{
					break;
				}
				else
				{
					if (Character.isLetter(c))
					{
						break;
					}
				}
			}
			// The captured text excludes the stopping character. For "mess(12, 34, 5)" it is "(12,
			// 34, 5", which becomes "12,34,5" after the replacements below.
			len = pos - hoverRegion.getOffset() - hoverRegion.getLength();
			message = textViewer.getDocument().get(hoverRegion.getOffset() + hoverRegion.getLength(), len);
		}
		catch (Exception ex)
		{
		}
		// If reading the document failed, message is still null here and the exception propagates
		// to the caller, which drops the hover.
		message = message.replace("(", "");
		message = message.replace(")", "");
		message = message.replace(" ", "");
		// Fewer than three parts or a non-numeric part throws here; only the first three parts are
		// used, and extra parts are ignored.
		final String[] sValues = message.split(",");
		values[0] = Integer.parseInt(sValues[0]);
		values[1] = Integer.parseInt(sValues[1]);
		values[2] = Integer.parseInt(sValues[2]);
		return values;
	}

	private String getLocalMenuTextInfo(int chapter, int number, int file)
	{
		return null;
	}

	private String getObjectTextInfo(String hoverText)
	{
		String content = null;
		final X3MetaManager metaManager = getX3MetaManager();
		// Without a metadata manager for the editor's project the result is null, and the message
		// text, if any, is kept.
		if (metaManager != null)
		{
			// The key is resolved against the editor's file; the object type and code are both
			// derived from that key.
			final String key = metaManager.getObjectKey(getEditorFile(), hoverText);
			X3ObjectType objectType = metaManager.getObjectType(key);
			final String objectCode = metaManager.getObjectCode(key);

			final String fileName = getEditor().getEditorInput().getName();

			// Info records are fetched by type, the editor input's name and the object code; no
			// records means no object description.
			XdtObjectInfo[] tab = metaManager.getObjectsInfo(objectType, fileName, objectCode);
			if ((tab != null) && (tab.length > 0))
			{
				// An undefined type from the key is replaced by the type inferred from the
				// returned records, so the dispatch below sees a concrete type.
				if (objectType.isUndefined())
				{
					objectType = metaManager.getObjectType(tab);
				}
				final String fieldCode = metaManager.getObjectField(hoverText);
				// A non-empty field code takes the field branch. For a table, a field not found
				// among the table records is searched again among the INDEX records of the same
				// object.
				if (!fieldCode.isEmpty())
				{
					XdtObjectInfo itemTab = XdtObjectInfo.getSearchItem(tab, fieldCode);
					if ((itemTab == null) && X3ObjectType.TABLE.equals(objectType))
					{
						tab = metaManager.getObjectsInfo(X3ObjectType.INDEX, fileName, objectCode);
						if ((tab != null) && (tab.length > 0))
						{
							itemTab = XdtObjectInfo.getSearchItem(tab, fieldCode);
						}
					}
					content = "getFieldTextInfo(itemTab)";

				}
				else if (objectType == X3ObjectType.TABLE)
				{
					// Tables, masks and other types each get their own format; only the default
					// branch uses the plain, non-HTML list.
					content = getTableTextInfo(tab, objectCode, objectType);
				}
				else if (objectType == X3ObjectType.MASK)
				{
					content = getMaskTextInfo(tab, objectCode, objectType);
				}
				else
				{
					content = getDefaultTextInfo(tab, objectCode, objectType);
				}
			}
		}
		return content;
	}

	private String getDefaultTextInfo(XdtObjectInfo[] tab, final String objectCode, X3ObjectType objectType)
	{
		final String content;
		content = XdtObjectInfo.getFormattedList(tab);
		return content;
	}

	private String getTableTextInfo(final XdtObjectInfo[] tab, final String objectCode, final X3ObjectType objectType)
	{
		String str = null;
		// This manager is resolved from the editor file, not from the project as getX3MetaManager
		// does; without one the result is null.
		final X3MetaManager metaManager = X3CommonCore.getMetadataManager(getEditorFile());
		if (metaManager != null)
		{
			final XdtObjectInfo[] tabIndex = metaManager.getObjectsInfoIndex(X3ObjectType.INDEX, objectCode);
			str = "<p><strong>" + X3Messages.TABLE_FIELDS + " " + objectCode + "</strong> : </p>" + XdtObjectInfo.getHtmlFormattedList(tab);
			// The index section is appended only when the object has at least one index record.
			if ((tabIndex != null) && (tabIndex.length > 0))
			{
				str += "<BR><BR><BR><p><strong>" + X3Messages.TABLE_INDEX + " " + objectCode + "</strong> : </p>" + XdtObjectInfo.getHtmlFormattedList(tabIndex);
			}
		}
		return str;
	}

	private String getMaskTextInfo(final XdtObjectInfo[] tab, final String objectCode, final X3ObjectType objectType)
	{
		return "<p><strong>" + X3Messages.MASK_FIELDS + " " + objectCode + "</strong> : </p>" + XdtObjectInfo.getHtmlFormattedList(tab);
	}

	private X3MetaManager getX3MetaManager()
	{
		// Resolved through the project of the current editor input, so the editor must have an
		// input when a hover is requested.
		return X3CommonCore.getMetadataManager(EditorHelper.getProject(getEditor().getEditorInput()));
	}

	private IFile getEditorFile()
	{
		return XdtResourceHelper.getFile(getEditor().getEditorInput());
	}

	/**
	 * The hover control creator.
	 */
	public static final class HoverControlCreator extends AbstractReusableInformationControlCreator
	{

		/**
		 * The information presenter control creator.
		 */
		final IInformationControlCreator fInformationPresenterControlCreator;
		/**
		 * Tells whether this is for Show Additional Information.
		 */
		private final boolean fAdditionalInfoAffordance;

		/**
		 * Creates a new hover control creator.
		 * 
		 * @param informationPresenterControlCreator
		 *            the information presenter control creator
		 */
		public HoverControlCreator(IInformationControlCreator informationPresenterControlCreator)
		{
			// Defaults to the standard tooltip affordance rather than the additional-information
			// text.
			this(informationPresenterControlCreator, false);
		}

		/**
		 * Creates a new hover control creator.
		 * 
		 * @param informationPresenterControlCreator
		 *            the information presenter control creator
		 * @param additionalInfoAffordance
		 *            <code>true</code> if the hover is requested to display additional information
		 */
		public HoverControlCreator(IInformationControlCreator informationPresenterControlCreator, boolean additionalInfoAffordance)
		{
			this.fInformationPresenterControlCreator = informationPresenterControlCreator;
			fAdditionalInfoAffordance = additionalInfoAffordance;
		}

		/*
		 * @see AbstractReusableInformationControlCreator#doCreateInformationControl(Shell)
		 */
		public IInformationControl doCreateInformationControl(Shell parent)
		{
			// The status line shows the additional-info text when that mode was requested, and the
			// editor tooltip affordance otherwise.
			String tooltipAffordanceString = fAdditionalInfoAffordance ? DLTKUIPlugin.getAdditionalInfoAffordanceString() : EditorsUI.getTooltipAffordanceString();
			// Without a usable browser widget a plain DefaultInformationControl is returned with
			// the same status text.
			if (BrowserInformationControl.isAvailable(parent))
			{
				String font = "org.eclipse.dltk.ui.documentationFont";
				BrowserInformationControl iControl = new BrowserInformationControl(parent, font, tooltipAffordanceString)
				{

					/*
					 * @see BrowserInformationControl#getInformationPresenterControlCreator()
					 */
					public IInformationControlCreator getInformationPresenterControlCreator()
					{
						// Exposing the presenter creator is what lets the hover be replaced by the
						// larger presenter control.
						return fInformationPresenterControlCreator;
					}
				};
				addLinkListener(iControl);
				return iControl;
			}
			else
			{
				return new DefaultInformationControl(parent, tooltipAffordanceString);
			}
		}

		/*
		 * @see org.eclipse.jface.text.IInformationControlCreatorExtension#canReuse(org.eclipse .jface.text .IInformationControl)
		 */
		@Override
		public boolean canReuse(IInformationControl control)
		{
			// A reused control has its status text set again, so it shows the same affordance text
			// a newly created one would.
			if (!super.canReuse(control))
				return false;

			if (control instanceof IInformationControlExtension4)
			{
				String tooltipAffordanceString = fAdditionalInfoAffordance ? DLTKUIPlugin.getAdditionalInfoAffordanceString() : EditorsUI.getTooltipAffordanceString();
				((IInformationControlExtension4) control).setStatusText(tooltipAffordanceString);
			}

			return true;
		}
	}

	/**
	 * The presentation control creator.
	 */
	public static final class PresenterControlCreator extends AbstractReusableInformationControlCreator
	{

		/*
		 * @see AbstractReusableInformationControlCreator#doCreateInformationControl(Shell)
		 */
		public IInformationControl doCreateInformationControl(Shell parent)
		{
			// The browser control gets a toolbar with back and forward actions; without a browser
			// widget a resizable plain control is used instead.
			if (BrowserInformationControl.isAvailable(parent))
			{
				ToolBarManager tbm = new ToolBarManager(SWT.FLAT);
				String font = "org.eclipse.dltk.ui.documentationFont";
				BrowserInformationControl iControl = new BrowserInformationControl(parent, font, tbm);

				BackAction backAction = new BackAction(iControl);
				// Both actions start disabled and are refreshed on every input change by the
				// listener below.
				backAction.setEnabled(false);
				tbm.add(backAction);
				ForwardAction forwardAction = new ForwardAction(iControl);
				tbm.add(forwardAction);
				forwardAction.setEnabled(false);

				IInputChangedListener inputChangeListener = new IInputChangedListener()
				{
					public void inputChanged(Object newInput)
					{
						backAction.update();
						forwardAction.update();
					}
				};
				iControl.addInputChangeListener(inputChangeListener);

				// Forces the toolbar to lay out the added actions before the control is returned.
				tbm.update(true);

				addLinkListener(iControl);
				return iControl;
			}
			return new DefaultInformationControl(parent, true);
		}
	}

	/**
	 * Action to go backward in the history.
	 */
	static final class BackAction extends Action
	{
		private final BrowserInformationControl fInfoControl;

		public BackAction(BrowserInformationControl infoControl)
		{
			fInfoControl = infoControl;
			setText("JavaHoverMessages.JavadocHover_back");
			ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
			setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
			setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));
			update();
		}

		@Override
		public void run()
		{
			// Moves to the input that was linked as previous when the current one was built;
			// nothing changes at the start of the chain.
			BrowserInformationControlInput previous = (BrowserInformationControlInput) fInfoControl.getInput().getPrevious();
			if (previous != null)
				fInfoControl.setInput(previous);
		}

		public void update()
		{
			BrowserInformationControlInput current = fInfoControl.getInput();
			// Enabled only when the current input has a predecessor; otherwise it shows the plain
			// back tooltip text.
			if (current != null && current.getPrevious() != null)
			{
				BrowserInput previous = current.getPrevious();
				setToolTipText("Messages.format(" + "JavaHoverMessages.JavadocHover_back_toElement_toolTip"
						+ "," + "BasicElementLabels.getJavaElementName(previous.getInputName())" + ")"
						+ previous);
				setEnabled(true);
			}
			else
			{
				setToolTipText("JavaHoverMessages.JavadocHover_back");
				setEnabled(false);
			}
		}
	}

	/**
	 * Action to go forward in the history.
	 */
	static final class ForwardAction extends Action
	{

		private final BrowserInformationControl fInfoControl;

		public ForwardAction(BrowserInformationControl infoControl)
		{
			fInfoControl = infoControl;
			setText("JavaHoverMessages.JavadocHover_forward");
			ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
			setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
			setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
			update();
		}

		@Override
		public void run()
		{
			// Moves to the next input in the chain; nothing changes when there is none.
			BrowserInformationControlInput next = (BrowserInformationControlInput) fInfoControl.getInput().getNext();
			if (next != null)
				fInfoControl.setInput(next);
		}

		public void update()
		{
			BrowserInformationControlInput current = fInfoControl.getInput();
			// Enabled only when the current input has a successor.
			if (current != null && current.getNext() != null)
			{
				setToolTipText("Messages.format(" + "JavaHoverMessages.JavadocHover_forward_toElement_toolTip"
						+ "," + "BasicElementLabels.getJavaElementName(current.getNext().getInputName())" + ")");
				setEnabled(true);
			}
			else
			{
				setToolTipText("JavaHoverMessages.JavadocHover_forward_toolTip");
				setEnabled(false);
			}
		}
	}
}
