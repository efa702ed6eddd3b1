/*
 * Comment node built on the character-node base: the constructor stores the text and, when
 * level-10 tracing is on, traces its own description, while serializeStart writes the text as an
 * XML comment.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;

import java.io.Writer;

import org.w3c.dom.Comment;
import org.w3c.dom.Node;

public class CLDomComment extends CLDomCharacters implements Comment {

    //==============================================================
    // Constructeurs
    //==============================================================

    public CLDomComment(CLDomDocument aLDomDocument, String aText) {
        super(aLDomDocument, Node.COMMENT_NODE, aText);
        //==============================================================
        if (pTracer.traceLevelFilter(10)) {
            // The trace buffer is taken from the tracer and pushed back after use, so each pop is
            // paired with a push.
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            this.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    //==============================================================
    // -> CLDomNode
    //==============================================================

    /**
     * Appeles par serialize OUT (serializeStart)
     */
    protected void serializeStart(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
        try {
            // A space follows the opening marker but none precedes the closing one: text "hi"
            // gives <!-- hi-->, then a newline when getWithCr is set.
            aWriter.write("<!--");
            aWriter.write(' ');
            aWriter.write(getNodeValue());
            aWriter.write("-->");
            if (aOutputFormat.getWithCr()) {
                aWriter.write('\n');
            }
        }
        catch (Throwable e) {
            // Any failure, including the one Writer.write raises for a null text, is wrapped as
            // CANT_SERIALIZE.
            throw new CDomException(CDomException.CANT_SERIALIZE, e);
        }
    }

}
