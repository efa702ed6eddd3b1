/*
 * Sends console command output to the OSGi command interpreter and, when debug tracing is on,
 * copies it into the trace. Text from write is buffered until the next writeLine, which traces the
 * buffered text plus its own line as one level-9 entry and then empties the buffer.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXLogConsole;

import org.eclipse.osgi.framework.console.CommandInterpreter;

public class CCommandeLog extends CXLogConsole
{
    private final static String METHOD = "CmdeLog";
    private CommandInterpreter  pCommandInterpreter;
    private ITracer             pTracer;

    CCommandeLog(ITracer aTracer, CommandInterpreter aCommandInterpreter)
    {
        pTracer = aTracer;
        pCommandInterpreter = aCommandInterpreter;
    }

    private StringBuilder pBuffer = null;

    protected void write(String aString)
    {
        pCommandInterpreter.print(aString);
        if (pTracer.isTraceDebugOn())
        {
            if (pBuffer == null)
            {
                pBuffer = new StringBuilder();
            }
            pBuffer.append(aString);
        }
    }

    protected void writeLine(String aString)
    {
        pCommandInterpreter.println(aString);

        if (pTracer.isTraceDebugOn())
        {
            traceCmdeLog(aString);
        }
    }

    private void traceCmdeLog(String aText)
    {
        if (pBuffer != null)
        {
            pBuffer.append(aText);
            aText = pBuffer.toString();
            pBuffer.delete(0, pBuffer.length());
        }
        // Borrows a trace buffer from the tracer and gives it back after tracing.
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(METHOD);
        // Adds a separating space unless the text already starts with one; for example, write("a")
        // followed by writeLine("b") traces the method name followed by " ab".
        if (aText != null && aText.length() > 0 && aText.charAt(0) != ' ')
        {
            wTB.append(' ');
        }
        wTB.append(aText);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }
}
