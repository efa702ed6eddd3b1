package com.ixvodex.gui;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * JtextPane that allows scrolling mechanism of a text control trough a JScrollPane. This object also have some helper method to take care of text
 * data.
 * 
 */
public class CScrollableTextPane extends JTextPane {

   /**
    * Version identifier used for serialization.
    */
   private static final long serialVersionUID = 3977580303374234680L;

   public static final boolean HORIZ_SCROLLABLE = true;
   public static final boolean NOT_HORIZ_SCROLLABLE = false;
   public static final String STYLE_NORMAL = "normal";

   /**
    * Read during field initialization, after the JTextPane constructor has installed the
    * DefaultStyledDocument, so the cast holds for every instance.
    */
   protected DefaultStyledDocument pDoc = (DefaultStyledDocument) getStyledDocument();

   private boolean pHorizScrollable;

   public CScrollableTextPane() {
      this(HORIZ_SCROLLABLE);
   }

   public CScrollableTextPane(boolean aHorizScrollable) {
      super(new DefaultStyledDocument());
      pHorizScrollable = aHorizScrollable;
      // Called from the constructor, so a subclass override runs before the subclass's own field
      // initializers.
      initStyles();
   }

   public void appendText(String aText) {
      appendText(aText, STYLE_NORMAL);
   }

   public void appendText(String aText, int aStyle) {
      appendText(aText, String.valueOf(aStyle));
   }

   /**
    * Appending always targets the current end of the document, whatever the selection is.
    */
   public void appendText(String aText, String aStyle) {
      insertText(pDoc.getLength(), aText, aStyle);
   }

   public void insertText(int aPos, String aText, int aStyle) {
      insertText(aPos, aText, String.valueOf(aStyle));
   }

   public void insertText(int aPos, String aText, String aStyle) {
      try {
         if (aText == null)
            return;
         // A newline is always added, so every inserted text ends its own line; an unknown style
         // name gives a null style and plain text.
         pDoc.insertString(aPos, aText + '\n', getStyle(aStyle));
         // Position just past the inserted text and its newline, e.g. inserting "abc" at 10 gives
         // 14.
         int wSelectPos = aPos + aText.length() + 1;
         setSelectionStart(wSelectPos);
         setSelectionEnd(wSelectPos);
         setCaretPosition(wSelectPos);
         scrollRectToVisible(modelToView(wSelectPos));
      } catch (Exception e) {
         // Does nothing.
      }
   }

   public void insertTextFisrt(String aText) {
      insertText(0, aText, STYLE_NORMAL);
   }

   public void insertTextFisrt(String aText, int aStyle) {
      insertTextFisrt(aText, String.valueOf(aStyle));
   }

   public void insertTextFisrt(String aText, String aStyle) {
      insertText(0, aText, aStyle);
   }

   public void insertText(String aText, int aStyle) {
      insertText(aText, String.valueOf(aStyle));
   }

   public void insertText(String aText, String aStyle) {
      // Inserts at the selection end; appendText keeps it at the end of the document.
      insertText(getSelectionEnd(), aText, aStyle);
   }

   protected Style initStyles() {
      Style wBaseStyle = pDoc.getStyle(StyleContext.DEFAULT_STYLE);
      Style wStyleNormal = pDoc.addStyle(STYLE_NORMAL, wBaseStyle);
      StyleConstants.setFontFamily(wStyleNormal, "Monospaced");
      StyleConstants.setLineSpacing(wStyleNormal, 1f);
      StyleConstants.setFontSize(wStyleNormal, 12);
      return wStyleNormal;
   }

   /**
    * Find first occurrence of <b><code>aText</code></b> in text and return its pos.
    * 
    * @param aText text to find
    * @return pos of first occurance or -1 if not found.
    */
   public int find(String aText) {
      return find(aText, 0);
   }

   /**
    * Find next occurrence of <b><code>aText</code></b> in text and return its pos.
    * 
    * @param aText text to find
    * @return pos of first occurance or -1 if not found.
    */
   public int find(String aText, int aPos) {
      String stringToFind = null;

      requestFocus();

      try {
         stringToFind = getDocument().getText(0, getDocument().getLength());
         // Searching starts at aPos; -1 means no match, -2 means the text could not be read.
         int index = stringToFind.indexOf(aText, aPos);
         if (index < 0)
            return -1;
         setCaretPosition(index);
         select(index, index + aText.length());
         scrollRectToVisible(modelToView(index));
         return index;
      }
      catch(BadLocationException be) {
         return -2;
      }
   }

   @Override
   public boolean getScrollableTracksViewportWidth() {
      // When not horizontally scrollable the pane always wraps to the viewport width; otherwise it
      // only tracks the width while narrower than the parent.
      if (!pHorizScrollable)
         return true;
      return (getSize().width < getParent().getSize().width);
   }

   @Override
   public void setSize(Dimension d) {
      // Widens the pane to at least the parent width; this needs a parent, so it fails if called
      // before the pane is added to one.
      if (d.width < getParent().getSize().width)
         d.width = getParent().getSize().width;
      super.setSize(d);
   }

   @Override
   public void setText(String aText) {
      setText(aText, STYLE_NORMAL);
   }

   /**
    * Set the text
    * 
    * @param aText the new text.
    */
   void setText(String aText, String aStyle) {
      try {
         // Clears the whole document before inserting, so the new text, plus its newline, is the
         // only content.
         pDoc.remove(0, pDoc.getLength());
         insertTextFisrt(aText, aStyle);
         // Moves the caret back to the top after insertTextFisrt left it after the text.
         setCaretPosition(0);
         scrollRectToVisible(modelToView(0));
      } catch (Exception e) {
         // DO nothing.
      }
   }
}
