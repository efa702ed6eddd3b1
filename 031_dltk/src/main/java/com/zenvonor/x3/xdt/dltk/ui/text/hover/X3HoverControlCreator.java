package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension4;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Creates the hover control and, when a link handler is given, routes browser link navigation
 * through it.
 */
public class X3HoverControlCreator extends AbstractReusableInformationControlCreator
{

	private final X3DocumentationHover.LinkHandler linkHandler;

	/**
	 * The information presenter control creator.
	 */
	private final IInformationControlCreator informationPresenterControlCreator;

	/**
	 * Tells whether this is for Show Additional Information.
	 */
	private final boolean additionalInfoAffordance;

	/**
	 * Creates a new hover control creator.
	 * 
	 * @param informationPresenterControlCreator
	 *            the information presenter control creator
	 * @param linkHandler
	 *            the handler for links in the hover, or <code>null</code>
	 */
	public X3HoverControlCreator(IInformationControlCreator informationPresenterControlCreator, X3DocumentationHover.LinkHandler linkHandler)
	{
		this(informationPresenterControlCreator, false, linkHandler);
	}

	/**
	 * Creates a new hover control creator.
	 * 
	 * @param informationPresenterControlCreator
	 *            the information presenter control creator
	 * @param additionalInfoAffordance
	 *            <code>true</code> if the hover is requested to display additional information
	 * @param linkHandler
	 *            the handler for links in the hover, or <code>null</code>
	 */
	public X3HoverControlCreator(IInformationControlCreator informationPresenterControlCreator, boolean additionalInfoAffordance, X3DocumentationHover.LinkHandler linkHandler)
	{
		this.informationPresenterControlCreator = informationPresenterControlCreator;
		this.additionalInfoAffordance = additionalInfoAffordance;
		this.linkHandler = linkHandler;
	}

	/*
	 * @see AbstractReusableInformationControlCreator#doCreateInformationControl(Shell)
	 */
	public IInformationControl doCreateInformationControl(Shell parent)
	{
		String tooltipAffordanceString = additionalInfoAffordance ? DLTKUIPlugin.getAdditionalInfoAffordanceString() : EditorsUI.getTooltipAffordanceString();
		if (BrowserInformationControl.isAvailable(parent))
		{
			String font = "org.eclipse.dltk.ui.documentationFont";
			BrowserInformationControl iControl = new BrowserInformationControl(parent, font, tooltipAffordanceString)
			{
				public IInformationControlCreator getInformationPresenterControlCreator()
				{
					return informationPresenterControlCreator;
				}

				@Override
				public void setSize(final int width, final int height)
				{
					// The height argument is used as the starting height, and width is always
					// widened by 25 pixels.
					int extendedWidth = height;
					// getInput is not checked for null, so resizing before any input is set
					// throws.
					final String content = new String(getInput().getHtml().getBytes());
					if (content.contains("<hr>"))
					{
						// Content with an "<hr>" rule gets 20 extra pixels of height, capped at
						// the size constraint's height; for example 180 becomes 200 under a cap of
						// 250.
						extendedWidth = Math.min(height + 20, getSizeConstraints().y);
					}
					super.setSize(width + 25, extendedWidth);
				}
			};
			// A null handler leaves links in the browser unhandled.
			if (linkHandler != null)
			{
				// The handler gets the control first, so it has a target before any location event
				// can reach it.
				linkHandler.setBrowserInformationControl(iControl);
				iControl.addLocationListener(linkHandler);
			}
			return iControl;
		}
		else
		{
			return new DefaultInformationControl(parent, tooltipAffordanceString);
		}
	}

	/*
	 * @see org.eclipse.jface.text.IInformationControlCreatorExtension#canReuse(org.eclipse.jface.text.IInformationControl)
	 */
	@Override
	public boolean canReuse(IInformationControl control)
	{
		if (!super.canReuse(control))
			return false;

		if (control instanceof IInformationControlExtension4)
		{
			// Reused controls get the status text again so it matches this creator's mode.
			String tooltipAffordanceString = additionalInfoAffordance ? DLTKUIPlugin.getAdditionalInfoAffordanceString() : EditorsUI.getTooltipAffordanceString();
			((IInformationControlExtension4) control).setStatusText(tooltipAffordanceString);
		}

		return true;
	}
}
