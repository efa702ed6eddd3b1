package com.zenvonor.x3.xdt.dltk.internal.ui.rules;

import com.zenvonor.x3.xdt.common.ui.text.ResettableScanner;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule to set the semantic colors and look of X3 comments.
 * 
 */
public class X3CommentRule extends PatternRule {

    /** This class is used to compare two char strings on their length */
    private static class DecreasingCharArrayLengthComparator implements Comparator<char[]> {
        @Override
        public int compare(char[] o1, char[] o2) {
            // Longer arrays sort first; lengths are small, so the subtraction cannot overflow.
            return o2.length - o1.length;
        }
    }

    private final Comparator<char[]> lineDelimiterComparator = new DecreasingCharArrayLengthComparator();

    private char fLineDelimiters[][];

    private char fSortedLineDelimiters[][];

    /**
     * Creates a comment rule that detects sequence that begins with "<code>startSequence</code>" and extends to the end of the line
     * 
     * @param startSequence
     *            of the pattern to detect
     * @param token
     *            to be returned on success
     */
    public X3CommentRule(String startSequence, IToken token) {
        // Null end sequence with breaksOnEOL makes this a single-line comment ending at the line
        // delimiter.
        super(startSequence, null, token, (char) 0, true, true);
    }

    /**
     * Creates a comment rule that detects sequence that begins with "<code>startSequence</code>" and finishes with "endSquence".
     * <p>
     * The comment ends either on the first line that starts with the end sequence, or before the first following line that
     * does not start with it (see {@link #endSequenceDetected(ICharacterScanner)}).
     * 
     * @param startSequence
     *            of the pattern to detect
     * @param endSequence
     *            of the pattern to detect
     * @param token
     *            to be returned on success
     */
    public X3CommentRule(String startSequence, String endSequence, IToken token) {
        super(startSequence, endSequence, token, (char) 0, true, true);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method overrides the {@link PatternRule#doEvaluate(ICharacterScanner, boolean)} and stops the evaluation while
     * encountering a <code>resume</code> call.
     * </p>
     */
    @Override
    protected IToken doEvaluate(ICharacterScanner scanner, boolean resume) {

        // Single-line comments keep the default PatternRule behaviour.
        if (fEndSequence.length == 0) {
            return super.doEvaluate(scanner, resume);
        }

        // Wrapping lets a failed match rewind every character read, however many lines were
        // consumed.
        ResettableScanner resettableScanner = new ResettableScanner(scanner);

        // Resuming inside a multi-line comment is not supported, so the partition is left
        // undefined.
        if (resume) {
            // So far we didn't store the initial context
            return Token.UNDEFINED;
        }

        int c = resettableScanner.read();
        // The first character is compared before sequenceDetected, which expects it to be read
        // already.
        if (c == fStartSequence[0] && sequenceDetected(resettableScanner, fStartSequence, false)
                && endSequenceDetected(resettableScanner)) {
            return fToken;
        }

        resettableScanner.reset();
        return Token.UNDEFINED;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method overrides the {@link PatternRule#endSequenceDetected(ICharacterScanner)} method to customize the end detection of
     * comments spanning several lines.
     * </p>
     */
    @Override
    protected boolean endSequenceDetected(ICharacterScanner scanner) {

        if (fEndSequence.length == 0) {
            return super.endSequenceDetected(scanner);
        }

        // Counts whitespace read at the start of the next line so it can be unread if the comment
        // stops there.
        int start = 0;

        int c;
        do {
            // read the rest of the line
            readToEndOfLine(scanner);

            while ((c = scanner.read()) != ICharacterScanner.EOF) {
                // skip whitespace
                if (Character.isWhitespace((char) c)) {
                    // Line delimiters are whitespace too, so blank lines are skipped and counted
                    // the same way.
                    start++;
                    continue;
                }

                // this line contains non whitespace characters.
                // we now check if it contains the end sequence.
                if (c != fEndSequence[0]) {
                    // no end sequence found.
                    // We unread the last character even if we are at EOF,
                    // because this still frees the scanner from it's
                    // obligation to return EOF on unread()
                    while (start-- > 0) {
                        // Puts back the skipped whitespace so the following line is scanned from
                        // its first character.
                        scanner.unread();
                    }
                    scanner.unread();// unread the char at [start]th position

                    // Don't go further the end, comment is finished
                    return true;
                }
                // we may have an end sequence.
                start = 0;

                // check if we are done.
                if (sequenceDetected(scanner, fEndSequence, false)) {
                    // read the rest of the line in case the end sequence was partial.
                    readToEndOfLine(scanner);
                    // The end sequence was found; the comment includes the rest of that line.
                    return true;
                }
                // The first character matched but the full end sequence did not; the comment goes
                // on to the next line.
                break;
            }
        } while (c != ICharacterScanner.EOF);
        // Reaching EOF still closes the comment, so an unterminated comment runs to the end of the
        // document.
        return true;
    } // endSequenceDetected(ICharacterScanner)

    /**
     * Read the rest of the line until a line delimiter is detected.
     * 
     * @param scanner
     *            where to read
     */
    private void readToEndOfLine(ICharacterScanner scanner) {
        char[][] delimiters = scanner.getLegalLineDelimiters();
        int idx = delimiters.length;

        // The sorted copy is rebuilt only when the scanner's delimiter array changes; comparison
        // is by reference.
        if (fLineDelimiters == null || fLineDelimiters.length != idx) {
            fSortedLineDelimiters = new char[idx][];
        } else {
            // As the array of delimiters should not be changed during the read, this test
            // is enough.
            while (idx > 0 && fLineDelimiters[idx - 1] == delimiters[idx - 1])
                --idx;
        }

        // idx is zero only when every delimiter is the same object as last time, so sorting is
        // skipped.
        if (idx != 0) {
            fLineDelimiters = delimiters;
            System.arraycopy(fLineDelimiters, 0, fSortedLineDelimiters, 0, fLineDelimiters.length);
            // longest delimiters first, so that a longer delimiter wins over a shorter one sharing its start
            Arrays.sort(fSortedLineDelimiters, lineDelimiterComparator);
        }

        int c;
        while ((c = scanner.read()) != ICharacterScanner.EOF) {
            for (int i = 0; i < fSortedLineDelimiters.length; i++) {
                // Longest delimiters come first so that "\r\n" is consumed whole before "\r" can
                // match.
                if (c == fSortedLineDelimiters[i][0] && sequenceDetected(scanner, fSortedLineDelimiters[i], true))
                    return; // end of line reached
            }
        }
    }
}
