package com.ixvodex.gui.dialog;

import com.ixvodex.util.CHistory;
import com.ixvodex.util.IHistoryHandler;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.JFrame;

/**
 * Modal dialog used to display history.
 * 
 */
public class CDialogHistory extends CDialogText implements IHistoryHandler {

   /**
    * Version identifier used for serialization.
    */
   private static final long serialVersionUID = 3546922472180888626L;

   /**
    * Constructeur of the dialog.
    * 
    * @param aLocale selected aLocale
    * @param aTitle title for the view
    * @param aHistory history to display
    */
   public CDialogHistory(Locale aLocale, String aTitle, CHistory aHistory) {
      // No text is passed; content comes only from the history parse below.
      super(aLocale, aTitle, null, new CHistoryScrollableTextPane());
      pScrollableTextPane.setMargin(new Insets(10, 10, 10, 10));

      // The history calls back startElement for each entry, which appends it to the pane.
      aHistory.parse(this);

      // Clears the selection left at the end by the appends.
      pScrollableTextPane.select(0, 0);
   }

   /**
    * Helper to show Dialog.
    * 
    * @param aFrame frame that launched the dialog
    * @param aTitle title for the view
    * @param aHistory log of elements
    */
   public static void show(JFrame aFrame, Locale aLocale, String aTitle, CHistory aHistory) {
      CDialogHistory wDialog = new CDialogHistory(aLocale, aTitle, aHistory);
      CDialogText.execModal(aFrame, wDialog);
   }

   /**
    * Helper to show Dialog.
    * 
    * @param aFrame frame that launched the dialog
    * @param aRect rectangle used to size and positionate the dialog
    * @param aTitle title for the view
    * @param aHistory log of elements
    */
   public static void show(JFrame aFrame, Rectangle aRect, Locale aLocale, String aTitle, CHistory aHistory) {
      CDialogHistory wDialog = new CDialogHistory(aLocale, aTitle, aHistory);
      CDialogText.execModal(aFrame, aRect, wDialog);
   }

   /**
    * Level 0 entries get a blank line before them; levels other than 0 to 2 are dropped.
    */
   public void startElement(int aLevel, String aContent) {
      switch (aLevel) {
         case LEVEL_VERSION:
            pScrollableTextPane.appendText('\n' + aContent, "level_0");
            break;
         case LEVEL_MODIF:
            pScrollableTextPane.appendText(aContent, "level_1");
            break;
         case LEVEL_DETAIL:
            pScrollableTextPane.appendText(aContent, "level_2");
            break;
         default:
            break;
      }
   }
}
