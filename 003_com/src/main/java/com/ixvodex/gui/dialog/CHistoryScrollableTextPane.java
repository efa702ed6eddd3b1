/*
 * Adds three paragraph styles, level_0 to level_2, each a child of the normal style that the
 * parent pane builds, so each one inherits the normal style's attributes and overrides only
 * colour, indent, weight and spacing. It works by overriding initStyles and returning the same
 * normal style the parent's version returned.
 */
package com.ixvodex.gui.dialog;

import com.ixvodex.gui.CScrollableTextPane;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

class CHistoryScrollableTextPane extends CScrollableTextPane {
	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 3906925677566768944L;

	/**
	 * Names under which the styles are added to pDoc; text gets a level by using one of these
	 * names.
	 */
	static final String STYLE_RETRAIT_0 = "level_0";
	static final String STYLE_RETRAIT_1 = "level_1";
	static final String STYLE_RETRAIT_2 = "level_2";

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTEURS
	// ///////////////////////////////////////////////////////////////////////////

	CHistoryScrollableTextPane() {
		super(true);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// DIVERS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Create the indentation styles.
	 * 
	 * @return Normal style
	 */
	@Override
	protected Style initStyles() {
		// Add the normal style of the super class.
		Style wStyleNormal = super.initStyles();

		// Add "level_0" style
		Style wSR0 = pDoc.addStyle(STYLE_RETRAIT_0, wStyleNormal);
		// Level 0 is the only bold level, the only one with space above (10 points) and the only
		// one with a positive left indent.
		StyleConstants.setForeground(wSR0, Color.black);
		StyleConstants.setLeftIndent(wSR0, 3);
		StyleConstants.setBold(wSR0, true);
		StyleConstants.setSpaceAbove(wSR0, 10);

		// Add "level_1" style
		Style wSR1 = pDoc.addStyle(STYLE_RETRAIT_1, wStyleNormal);
		StyleConstants.setForeground(wSR1, Color.blue);
		// These left indents replace the one inherited from normal rather than adding to it.
		StyleConstants.setLeftIndent(wSR1, -2);

		// Add "level_2" style
		Style wSR2 = pDoc.addStyle(STYLE_RETRAIT_2, wStyleNormal);
		StyleConstants.setForeground(wSR2, Color.darkGray);
		StyleConstants.setLeftIndent(wSR2, -4);

		// Returns normal, not a new style, so callers get what the parent's version gave them.
		return wStyleNormal;
	}
}
