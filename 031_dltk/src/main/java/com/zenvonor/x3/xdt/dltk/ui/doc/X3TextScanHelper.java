/*
 * Scans a JFace IDocument for words and expressions through one lazily created shared instance.
 * getWords cuts a region into words and punctuation marks; getWordStart, getWordAtOffset and
 * getWordBefore, which builds on the other two, find word boundaries around an offset;
 * findFullExpression walks back over a dotted expression, using findMatchingOpenBrace to skip
 * bracketed groups. Results are X3WordRegion values holding offset, length and text.
 */
package com.zenvonor.x3.xdt.dltk.ui.doc;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Helper to find words and expressions in an X3 document
 * 
 *
 */
public class X3TextScanHelper {

    private static X3TextScanHelper textScanHelper;

    public static X3TextScanHelper getInstance() {
        if (textScanHelper == null) {
            textScanHelper = new X3TextScanHelper();
        }
        return textScanHelper;
    }

    /**
     * Runs a small state machine per word: a letter or '_' starts a word that continues through
     * letters, digits, '_' and '.', each of '{}()[]:,=' becomes a one-character word, and any
     * other character is skipped. For 'x a.b(c)' it yields 'x', 'a.b', '(', 'c', ')' with their
     * offsets. If a read fails, the stack trace is printed and null is returned.
     */
    public X3WordRegion[] getWords(IDocument d, IRegion text) {
        final int BEFORE_WORD = 101, IN_WORD = 102, DONE = 999;
        X3WordRegion[] wordRegionArray = null;
        try {
            ArrayList wordRegionList = new ArrayList();

            int s = text.getOffset();
            int end = text.getOffset() + text.getLength();
            int wordStart = s;
            char next;
            StringBuffer word;
            for (int i = text.getOffset(); i < end;) {
                word = new StringBuffer(100);
                int state = BEFORE_WORD;
                while (state != DONE && i < end) {
                    next = d.getChar(i);
                    if (state == BEFORE_WORD) {
                        if (Character.isLetter(next) || next == '_') {
                            word.append(next);
                            state = IN_WORD;
                            wordStart = i;
                            i++;
                        } else if (next == '{' || next == '}' || next == '('
                                || next == ')' || next == '[' || next == ']'
                                || next == ':' || next == ',' || next == '=') {
                            word.append(next);
                            state = DONE;
                            wordStart = i;
                            i++;
                        } else {
                            state = BEFORE_WORD;
                            i++;
                        }
                    } else if (state == IN_WORD) {
                        // The delimiter is not consumed, so the next outer pass reads it again and
                        // can emit it as punctuation.
                        if (!Character.isLetterOrDigit(next) && next != '_'
                                && next != '.') {
                            state = DONE;

                        } else {
                            word.append(next);
                            state = IN_WORD;
                            i++;
                        }
                    }
                }
                String wordStr = word.toString();
                if (!wordStr.equals("")) {
                    wordRegionList.add(new X3WordRegion(wordStart, wordStr
                            .length(), wordStr));
                }
            }
            wordRegionArray = new X3WordRegion[wordRegionList.size()];
            wordRegionList.toArray(wordRegionArray);

            return wordRegionArray;
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return wordRegionArray;
    }

    /**
     * Returns the letters, digits and '_' directly before the offset, e.g. 'foo_1' for 'x =
     * foo_1|'; the backward scan has no lower bound, so reaching the document start makes getChar
     * throw to the caller.
     */
    public String getPart(int documentOffset, IDocument document)
            throws BadLocationException {

        int p = documentOffset - 1;
        while (true) {
            if (!(Character.isLetterOrDigit(document.getChar(p)) || document
                    .getChar(p) == '_'))
                break;
            --p;
        }
        return document.get(p + 1, documentOffset - (p + 1));
    }

    /**
     * A ':' at the offset is its own word. Otherwise walks back from offset - 1 over letters,
     * digits, '@' and '<' (not '_' or '.'); a failed read is swallowed, so reaching the document
     * start gives 0. For 'x <b|' at offset 4 the result is 2.
     */
    public int getWordStart(int documentOffset, IDocument document) {
        try {
            if (document.getChar(documentOffset) == ':') {
                return documentOffset;

            }
        } catch (BadLocationException e1) {

        }
        int p = documentOffset - 1;
        try {
            while (true) {
                if (!(Character.isLetterOrDigit(document.getChar(p))
                        || document.getChar(p) == '@' || document.getChar(p) == '<'))
                    break;
                --p;
            }
        } catch (BadLocationException e) {

        }
        return p + 1;

    }

    /**
     * A ':' just before the offset is returned alone. Otherwise finds the current word's start,
     * steps back over whitespace and returns the word ending there: for 'foo  bar|' the start is
     * 5, e stops at 2 and the result is 'foo' at 0 with length 3. A failed read returns null.
     */
    public X3WordRegion getWordBefore(IDocument document, int documentOffset) {
        int i = documentOffset - 1;
        if (i < 0) {
            return null;
        }
        try {
            if (document.getChar(i) == ':') {
                return new X3WordRegion(i, 1, document.get(i, 1));
            }
            int p = getWordStart(documentOffset, document);
            int e = p - 1;

            while (i >= 0 && Character.isWhitespace(document.getChar(e))) {
                --e;
            }
            return getWordAtOffset(document, e, false);
        } catch (BadLocationException e) {
        }
        return null;
    }

    /**
     * With untilOffset the region ends at the offset itself. Otherwise it extends forward over
     * letters, digits, '.' and '_', which the backward scan does not cross, so in 'obj.field' an
     * offset inside 'field' gives 'field' and one inside 'obj' gives 'obj.field'.
     */
    public X3WordRegion getWordAtOffset(IDocument document,
            int documentOffset, boolean untilOffset) throws BadLocationException {

        int p = this.getWordStart(documentOffset, document);
        if (untilOffset) {
            return new X3WordRegion(p, documentOffset - p, document.get(p,
                    documentOffset - p));
        }
        int a = p;
        if (document.getChar(a) == ':') {
            a++;
            return new X3WordRegion(p, a - p, document.get(p, a - p));
        }
        while (a < document.getLength()
                && (Character.isLetterOrDigit(document.getChar(a))
                        || document.getChar(a) == '.' || document.getChar(a) == '_')) {
            ++a;
        }
        return new X3WordRegion(p, a - p, document.get(p, a - p));
    }

    /**
     * Walks back from offset - 1 over letters, digits, '.' and '_', jumping over balanced '(...)'
     * and '[...]' groups, and returns the text from where the walk stops up to the offset: '
     * foo.bar(x).baz|' yields 'foo.bar(x).baz'. Returns null on an unmatched closing bracket or
     * when the walk reaches the document start.
     */
    public X3WordRegion findFullExpression(IDocument document,
            int documentOffset) throws BadLocationException {
        int e = documentOffset - 1;

        while (e >= 0) {
            char ch = document.getChar(e);
            if (ch == ')') {
                int r = findMatchingOpenBrace(document, e, '(');
                if (r > -1) {
                    e = r;
                    while (e >= 0 && Character.isWhitespace(document.getChar(e)))
                        --e;
                } else {
                    return null;
                }
            } else if (ch == ']') {
                int r = findMatchingOpenBrace(document, e, '[');
                if (r > -1) {
                    e = r - 1;
                    while (e >= 0 && Character.isWhitespace(document.getChar(e)))
                        --e;
                    --e;
                } else {
                    return null;
                }
            } else if (Character.isLetterOrDigit(ch) || ch == '.' || ch == '_') {
                --e;
            } else {
                return new X3WordRegion(e + 1, documentOffset - (e + 1),
                        document.get(e + 1, documentOffset - (e + 1)));
            }
        }
        return null;
    }

    /**
     * Counts the closing character at offset up and openBrace down while moving left; the index is
     * decremented after the match too, so the result is one before the open brace, e.g. 0 for the
     * ')' at 6 in 'f(a(b))'. Returns -1 if the document start comes first.
     */
    public int findMatchingOpenBrace(IDocument d, int offset, char openBrace)
            throws BadLocationException {
        char closeBrace = d.getChar(offset);
        int braceCount = 1;
        --offset;
        while (offset >= 0 && braceCount > 0) {
            char ch = d.getChar(offset);
            if (ch == closeBrace) {
                ++braceCount;
            }
            if (ch == openBrace) {
                --braceCount;
            }
            --offset;
        }
        if (braceCount == 0) {
            return offset;
        }
        return -1;
    }
}
