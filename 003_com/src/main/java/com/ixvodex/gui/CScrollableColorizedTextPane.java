/*
 * Adds a set of named text styles whose foregrounds come from CGuiFacilities.getTraceColor, so
 * text can be written in a style picked by a small integer. The superclass constructor calls the
 * overridden initStyles to build the style tree, and insertText turns the integer into a style
 * name and inserts at the end of the current selection.
 */
package com.ixvodex.gui;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * JTextPane for colored text.
 * 
 * Initial color corresponds to colors used for trace.
 */
public class CScrollableColorizedTextPane extends CScrollableTextPane {

   /**
    * Version identifier used for serialization.
    */
   private static final long serialVersionUID = 3688505480750379057L;

   public static final String STYLE_DEFAULT = "default";
   /**
    * Style names are the decimal form of the index later given to getTraceColor, which lets the
    * int overloads find a style through String.valueOf.
    */
   public static final String STYLE_RED_D = "0";
   public static final String STYLE_GREEN_D = "1";
   public static final String STYLE_BLUE_D = "2";
   public static final String STYLE_VIN = "3";
   public static final String STYLE_BLUE_V = "4";
   public static final String STYLE_BROWN = "5";
   public static final String STYLE_GREY = "6";
   public static final String STYLE_RED = "7";
   public static final String STYLE_GREEN = "8";
   public static final String STYLE_BLACK = "15";

   final static Color DARKRED = new Color(139, 0, 0);
   final static Color DARKGREEN = new Color(0, 100, 0);

   /**
    * The superclass constructor installs the document and calls the overridden initStyles, so
    * every style below exists before this body runs.
    */
   public CScrollableColorizedTextPane() {
      super();
   }

   public CScrollableColorizedTextPane(boolean aHorizScrollable) {
      super(aHorizScrollable);
   }

   @Override
   protected Style initStyles() {
      // The superclass registers "normal" first; it is returned unchanged at the end, as the
      // superclass version also returns it.
      Style wStyleNormal = super.initStyles();
      Style wDefault = addStyle(STYLE_DEFAULT, wStyleNormal);
      StyleConstants.setFontFamily(wDefault, "Monospaced");
      StyleConstants.setLineSpacing(wDefault, new Float(1f));
      StyleConstants.setFontSize(wDefault, 12);
      // Intermediate style "t" narrows line spacing to 0.2 and is the parent of every numbered
      // style, so each inherits the monospaced 12-point font of "default" along with that spacing.
      Style wS = addStyle("t", wDefault);
      StyleConstants.setLineSpacing(wS, new Float(0.2f));
      // Example: insertText(s, 3) looks up style "3", whose foreground is getTraceColor(3).
      Style wS0 = addStyle(STYLE_RED_D, wS);
      StyleConstants.setForeground(wS0, CGuiFacilities.getTraceColor(0));
      Style wS1 = addStyle(STYLE_GREEN_D, wS);
      StyleConstants.setForeground(wS1, CGuiFacilities.getTraceColor(1));
      Style wS2 = addStyle(STYLE_BLUE_D, wS);
      StyleConstants.setForeground(wS2, CGuiFacilities.getTraceColor(2));
      Style wS3 = addStyle(STYLE_VIN, wS);
      StyleConstants.setForeground(wS3, CGuiFacilities.getTraceColor(3));
      Style wS4 = addStyle(STYLE_BLUE_V, wS);
      StyleConstants.setForeground(wS4, CGuiFacilities.getTraceColor(4));
      Style wS5 = addStyle(STYLE_BROWN, wS);
      StyleConstants.setForeground(wS5, CGuiFacilities.getTraceColor(5));
      Style wS6 = addStyle(STYLE_GREY, wS);
      StyleConstants.setForeground(wS6, CGuiFacilities.getTraceColor(6));
      Style wS7 = addStyle(STYLE_RED, wS);
      StyleConstants.setForeground(wS7, CGuiFacilities.getTraceColor(7));
      Style wS8 = addStyle(STYLE_GREEN, wS);
      StyleConstants.setForeground(wS8, CGuiFacilities.getTraceColor(8));
      // Breaks the consecutive run: name "15" with index 15, so only 0 to 8 and 15 are registered
      // numbers.
      Style wS9 = addStyle(STYLE_BLACK, wS);
      StyleConstants.setForeground(wS9, CGuiFacilities.getTraceColor(15));

      return wStyleNormal;
   }

   /**
    * Inserts aString plus a newline at the selection end through the superclass, which then moves
    * caret and selection past the new text and scrolls to it.
    */
   public void insertText(String aString, int aColor) {
      super.insertText(aString, String.valueOf(aColor));
   }

}
