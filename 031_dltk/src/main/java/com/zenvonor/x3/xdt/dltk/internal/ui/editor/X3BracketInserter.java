/*
 * Auto-closes quotes, parentheses, square brackets and braces typed in smart insert mode.
 * verifyKey inserts the opener with its closer and cancels the key only when four conditions hold:
 * the key is one of these five openers, its preference is on, the next character is absent,
 * whitespace or the matching closer, and the caret lies in the default partition of
 * __x3_partitioning. Any other key is left to normal typing.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.editor;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import org.eclipse.dltk.internal.ui.editor.BracketInserter;
import org.eclipse.dltk.internal.ui.editor.ScriptEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditorExtension3;

public class X3BracketInserter extends BracketInserter {

  X3BracketInserter(ScriptEditor scriptEditor) {
    super(scriptEditor);
  }

  /**
   * Preferences are read from the X3 UI store on every call, so a change applies to the next
   * keystroke without a restart.
   */
  private boolean isCloseStrings() {
    final IPreferenceStore prefs = X3UI.getDefault().getPreferenceStore();
    return prefs.getBoolean("closeStrings");
  }

  public boolean isCloseBrackets() {
    final IPreferenceStore prefs = X3UI.getDefault().getPreferenceStore();
    return prefs.getBoolean("closeBrackets");
  }

  public boolean isCloseBraces() {
    final IPreferenceStore prefs = X3UI.getDefault().getPreferenceStore();
    return prefs.getBoolean("closeBraces");
  }

  @Override
  public void verifyKey(VerifyEvent event) {
    // A listener that ran earlier may already have cancelled this key; it is left as is.
    if (!event.doit) {
      return;
    }
    if (editor.getInsertMode() != ITextEditorExtension3.SMART_INSERT) {
      return;
    }
    switch (event.character) {
    case '\'':
    case '"':
    case '(':
    case '[':
    case '{':
      break;
    default:
      return;
    }
    final ISourceViewer sourceViewer = editor.getScriptSourceViewer();
    final IDocument document = sourceViewer.getDocument();

    final Point selection = sourceViewer.getSelectedRange();
    final int offset = selection.x;
    final int length = selection.y;

    try {
      final IRegion startLine = document.getLineInformationOfOffset(offset);
      final IRegion endLine = document.getLineInformationOfOffset(offset + length);

      final char prevChar;
      final char nextChar;
      if (offset > startLine.getOffset()) {
        prevChar = document.getChar(offset - 1);
      } else {
        prevChar = 0;
      }
      if (offset + length < endLine.getOffset() + endLine.getLength()) {
        nextChar = document.getChar(offset + length);
      } else {
        nextChar = 0;
      }

      switch (event.character) {
      case '(':
      case '[':
        if (!isCloseBrackets()) {
          return;
        }
        // Typing '(' before 'x' stops here, while typing it before a space, before ')' or at the
        // line's end, where nextChar is 0, goes on.
        if (nextChar != 0 && !Character.isWhitespace(nextChar) && nextChar != getPeerCharacter(event.character)) {
          return;
        }
        break;
      case '\'':
      case '"':
        if (!isCloseStrings()) {
          return;
        }
        if (nextChar != 0 && !Character.isWhitespace(nextChar) && nextChar != getPeerCharacter(event.character)) {
          return;
        }
        break;
      case '{':
        if (!isCloseBraces()) {
          return;
        }
        if (nextChar != 0 && !Character.isWhitespace(nextChar) && nextChar != getPeerCharacter(event.character)) {
          return;
        }
        break;
      default:
        return;
      }

      // Only auto-close in the default partition
      int adjustedOffset = offset;
      // At the end of a non-empty document no character sits at offset, so the last character's
      // partition is used: with length 10 and the caret at 10, offset 9 is queried.
      if (document.getLength() > 0 && document.getLength() == offset) {
        adjustedOffset = offset - 1;
      }
      final ITypedRegion partition = TextUtilities.getPartition(
          document,
          "__x3_partitioning",
          adjustedOffset,
          true);
      if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType())) {
        return;
      }

      // validateEditorInputState returns false when the input cannot be edited, and nothing is
      // inserted then.
      if (!editor.validateEditorInputState()) {
        return;
      }

      insertBrackets(document, offset, length, event.character, getPeerCharacter(event.character));
      // Cancelling the key stops the widget from inserting the typed opener a second time.
      event.doit = false;

    }
    catch (final BadLocationException ex) {
      // On a bad offset or position category the error is logged and the key is left to normal
      // typing.
      CommonUIPlugin.logException(ex.getMessage(), ex);
    }
    catch (final BadPositionCategoryException ex) {
      CommonUIPlugin.logException(ex.getMessage(), ex);
    }

  }

}
