package com.zenvonor.x3.xdt.common.ui.text;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;

/**
 * 
 * Implementation of {@link ICharacterScanner} that wraps another {@link ICharacterScanner} with
 * methods to {@link #mark()} and {@link #reset()} the scan position. <code>ResettableScanner</code> supports a
 * <i>single mark</i>; calling {@link #mark()} always discards past marks.
 * <p>
 * Use a <code>ResettableScanner</code> when you need to re-wind and re-scan a character stream.
 * <p>
 * Please note that this wrapper is compatible with {@link ICharacterScanner} if and only if
 * {@link ICharacterScanner#read()} is careful to return {@link ICharacterScanner#EOF}
 * only <i>outside</i> of the character stream.
 * 
 */
public class ResettableScanner implements ICharacterScanner {

    /**
     * Every call goes through this scanner; readCount only tracks how far it has moved from the
     * mark.
     */
    private final ICharacterScanner delegate;

    /**
     * The total number of characters that may be unread to back up to the beginning of the mark.
     * <p>
     * This may be re-set by {@link #mark()} and {@link #reset()}.
     * </p>
     */
    private int readCount;

    /**
     * Constructs a {@link ResettableScanner} that wraps the given <var>scanner</var>.
     * 
     * @param scanner the non-<code>null</code> {@link ICharacterScanner} to wrap
     */
    public ResettableScanner (ICharacterScanner scanner) {
        Assert.isNotNull(scanner);

        delegate = scanner;
        // Starts with a mark at the wrapped scanner's current position, so reset() right after
        // construction does nothing.
        mark();
    }

    @Override
    public int getColumn() {
        return delegate.getColumn();
    }

    @Override
    public char[][] getLegalLineDelimiters() {
        return delegate.getLegalLineDelimiters();
    }

    @Override
    public int read() {
        final int ch = delegate.read();
        // EOF is not counted, so reset never unreads past the end of the stream; this is why the
        // wrapped scanner must return EOF only outside the stream.
        if (ch != ICharacterScanner.EOF) {
            readCount++;
        }
        return ch;
    }

    @Override
    public void unread() {
        // The count never goes below zero, even when more characters are unread than were read
        // since the mark, yet the wrapped scanner is still stepped back.
        if (readCount > 0) {
            readCount--;
        }
        delegate.unread();
    }

    /**
     * Sets the mark to the stream's current position.
     * <p>
     * {@link #reset()} will appear to move the wrapped scanner to its position as of the last call to <code>mark()</code>.
     * After the wrapped scanner has been reset, calling <code>{@link #reset()}</code> again will have no effect.
     * </p>
     */
    public void mark() {
        readCount = 0;
    }

    /**
     * Resets the stream to the most recent {@linkplain #mark() mark}.
     * <p>
     * After a call to <code>reset</code>, all previously matched characters are unread from the stream.
     * </p>
     */
    public void reset() {
        while (readCount > 0) {
            unread();
        }
        // readCount never becomes negative in this class, so this loop does not run.
        while (readCount < 0) {
            read();
        }
    }

}
