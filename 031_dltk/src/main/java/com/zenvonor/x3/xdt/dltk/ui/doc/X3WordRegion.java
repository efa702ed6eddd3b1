/*
 * An IRegion that also carries its text, as produced by the scan helper; offset, length and word
 * are set only in the constructor, and nothing checks that length equals the word's length.
 */
package com.zenvonor.x3.xdt.dltk.ui.doc;

import org.eclipse.jface.text.IRegion;

/**
 * X3 word region used for Edition
 * 
 *
 */
public class X3WordRegion implements IRegion {

    private int offset;
    private int length;
    private String word;

    public X3WordRegion(int offset, int length, String word) {

        this.offset = offset;
        this.length = length;
        this.word = word;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.IRegion#getLength()
     */
    public int getLength() {

        return length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.IRegion#getOffset()
     */
    public int getOffset() {

        return offset;
    }

    public String getWord() {

        return word;
    }

    /**
     * Gives e.g. 'foo(Starts at 0 with length 3)'.
     */
    public String toString() {

        return (word + "(Starts at " + offset + " with length " + length + ")");
    }
}
