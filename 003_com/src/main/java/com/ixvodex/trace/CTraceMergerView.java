/*
 * Sends formatted trace lines to an ITraceViewer under the fixed merger id "VIEW". Each display
 * switch and the filter level are read from the viewer as each line is built, so a change in the
 * viewer applies from the next line on. Without a viewer the switches read false and the filter
 * level reads 0.
 */
package com.ixvodex.trace;

// **************************************************************************
// class CTraceMergerView
public class CTraceMergerView extends CTraceMerger
{
	private ITraceViewer pTraceViewer = null;
	// ---------------------------------
	public CTraceMergerView (ITraceViewer aTraceViewer)
	{
		super("VIEW");

		pTraceViewer = aTraceViewer;
	}

	// ---------------------------------
	protected void flushLine(CTraceLine aLine)
	{
		// Lines above the viewer's filter level are dropped, and the line count is passed through
		// unchanged.
		if ((pTraceViewer!=null) && (aLine.pLevel<=getFilterLevel()))
		{
			pTraceViewer.addLineColor(buildText(aLine), aLine.pColor, aLine.pNbLine);
		}
	}

	// ---------------------------------
	/**
	 * Flush the Trace text
	 * @param aLine CTraceLine 
	 */
	protected void flushText(CTraceLine aLine)
	{
		// Uses the same level filter as flushLine, but the text goes to setTextColor rather than
		// being added as a new line.
		if (aLine.pLevel<=getFilterLevel())
		{
			pTraceViewer.setTextColor(buildText(aLine), aLine.pColor);
		}
	}

	// ---------------------------------
	protected boolean getViewObj()
	{
		if (pTraceViewer!=null)
			return pTraceViewer.getViewObj();

		return false;
	}

	// ---------------------------------
	protected boolean getViewLevel()
	{
		if (pTraceViewer!=null)
			return pTraceViewer.getViewLevel();

		return false;
	}

	// ---------------------------------
	protected boolean getViewName()
	{
		if (pTraceViewer!=null)
			return pTraceViewer.getViewName();

		return false;
	}

	// ---------------------------------
	protected boolean getViewDelta()
	{
		if (pTraceViewer!=null)
			return pTraceViewer.getViewDelta();

		return false;
	}

	// ---------------------------------
	protected int getFilterLevel()
	{
		if (pTraceViewer!=null)
			return pTraceViewer.getFilterLevel();

		return 0;
	}

	// ---------------------------------
	public String toString()
	{
		StringBuilder wSB =  new StringBuilder();
		wSB.append(super.toString());
		if (pTraceViewer!=null)
		{
			wSB.append("TraceViewer=[").append(pTraceViewer.toString()).append("],");
		}

		return wSB.toString();
	}
} // End of 'CTraceMergerView'
