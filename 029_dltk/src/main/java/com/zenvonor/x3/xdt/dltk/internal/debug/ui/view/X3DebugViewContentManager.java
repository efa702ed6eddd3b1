/*
 * Turns lists of X3 objects, such as memory, masks, tables, classes, processes and sequential
 * files, reported by a suspended debug session into rows of strings for the debug views. Static
 * helpers find the DBGp session or stack frame in the current Eclipse debug context.
 * getElementsList looks up a command keyed by the element type for the frame's session and runs
 * it. It then converts each matching XML element into a typed element object through parseElement,
 * and flattens those into string arrays. Every failure path ends in an empty result rather than an
 * exception.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.dltk.debug.elements.IX3DbgpElement;
import com.zenvonor.x3.xdt.dltk.internal.debug.commands.X3DbgpBaseCommands;
import com.zenvonor.x3.xdt.dltk.internal.debug.commands.X3DbgpCommandManager;
import com.zenvonor.x3.xdt.dltk.internal.debug.elements.X3DbgpClass;
import com.zenvonor.x3.xdt.dltk.internal.debug.elements.X3DbgpMask;
import com.zenvonor.x3.xdt.dltk.internal.debug.elements.X3DbgpMemory;
import com.zenvonor.x3.xdt.dltk.internal.debug.elements.X3DbgpProcess;
import com.zenvonor.x3.xdt.dltk.internal.debug.elements.X3DbgpSeqFile;
import com.zenvonor.x3.xdt.dltk.internal.debug.elements.X3DbgpTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;
import org.eclipse.dltk.debug.core.model.IScriptStackFrame;
import org.eclipse.dltk.debug.core.model.IScriptThread;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>X3DebugViewContentManager</code> class provides access to different data objects in X3 database (e.g.
 * classes, tables, memory ...)
 */
public class X3DebugViewContentManager {

    /**
     * Eager singleton created at class load; the private constructor prevents other instances.
     */
    private static X3DebugViewContentManager manager = new X3DebugViewContentManager();

    /**
     * Gets the Default X3DebugViewContentManager instance.
     *
     * @return X3DebugViewContentManager the default X3DebugViewContentManager instance
     */
    public static X3DebugViewContentManager getDefault() {
        return manager;
    }

    /**
     * Gets dbgpSession from the current debug context
     *
     * @return IDbgpSession
     */
    public static IDbgpSession getDbgpSession() {
        // Adapters are tried in order: thread, then stack frame, then debug target. A selected
        // thread or frame therefore wins, and a target contributes only its first session.
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null) {
            IScriptThread thread = adaptable.getAdapter(IScriptThread.class);
            if (thread != null) {
                return thread.getDbgpSession();
            }
            IScriptStackFrame frame = adaptable.getAdapter(IScriptStackFrame.class);
            if (frame != null) {
                return frame.getScriptThread().getDbgpSession();
            }
            IScriptDebugTarget target = adaptable.getAdapter(IScriptDebugTarget.class);
            // The length check keeps a target with no sessions from causing an index error.
            if (target != null && target.getSessions().length > 0) {
                return target.getSessions()[0];
            }
        }
        // Null when there is no debug context or none of the three adapters applies.
        return null;
    }

    /**
     * Gets the scriptStackFrame.
     *
     * @return the scriptStackFrame
     */
    public static IScriptStackFrame getScriptStackFrame() {
        // Only a stack-frame adapter counts here, so selecting a thread or target yields null,
        // unlike in getDbgpSession.
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null) {
            IScriptStackFrame frame = adaptable.getAdapter(IScriptStackFrame.class);
            if (frame != null) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Constructor of X3DebugViewContentManager class.
     */
    private X3DebugViewContentManager() {
    }

    /**
     * Gets the list of elements from the context of the script stack frame.
     *
     * @param elementType
     * @return String[][]
     */
    public String[][] getElementsList(String elementType) {
        // A null response or one without children gives a 0 by 0 array. Otherwise there is one row
        // per matching element, taken from that element object's getValues.
        Element response = askForElements(elementType);

        if (response != null && response.hasChildNodes()) {
            List<String[]> list = new ArrayList<String[]>();
            // getElementsByTagName matches descendants at any depth, in document order. The same
            // elementType string therefore serves as both the command key and the XML tag name.
            NodeList nodes = response.getElementsByTagName(elementType);

            for (int i = 0; i < nodes.getLength(); i++) {
                list.add(parseElement(elementType, (Element) nodes.item(i)).getValues());
            }
            return list.toArray(new String[list.size()][]);
        }

        return new String[0][0];
    }

    /**
     * Asks for Elements
     *
     * @param elementType
     * @return Element
     */
    private Element askForElements(String elementType) {
        try {
            // Each guard returns null: no selected frame, a frame that is running (only suspended
            // frames are queried), a missing session, or no command registered for this element
            // type.
            IScriptStackFrame frame = getScriptStackFrame();
            if (frame == null) {
                return null;
            }
            if (!frame.isSuspended()) {
                return null;
            }
            IDbgpSession session = frame.getScriptThread().getDbgpSession();
            if (session == null) {
                return null;
            }
            // Commands are looked up per session and element type, so the same type string can map
            // to different command objects in different sessions.
            X3DbgpBaseCommands command = X3DbgpCommandManager.getDefault().getCommand(session, elementType);
            if (command == null) {
                return null;
            }

            return command.getElements();
        } catch (DbgpException e) {
            // The exception is printed only when DLTKCore.DEBUG is on; the caller then sees null,
            // the same as an empty result.
            if (DLTKCore.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the element
     *
     * @param elementType
     * @param element
     * @return IX3DbgpElement
     */
    private IX3DbgpElement parseElement(String elementType, Element element) {
        // Recognizes six type strings with exact, case-sensitive matches; any other string yields
        // null.
        if (elementType.equals("memory")) {
            return parseMemory(element);
        }
        if (elementType.equals("mask")) {
            return parseMask(element);
        }
        if (elementType.equals("table")) {
            return parseTable(element);
        }
        if (elementType.equals("class")) {
            return parseClass(element);
        }
        if (elementType.equals("process")) {
            return parseProcess(element);
        }
        if (elementType.equals("seqfile")) {
            return parseSeqFile(element);
        }
        return null;
    }

    /**
     * Parses the memory
     *
     * @param element
     * @return X3DbgpMemory
     */
    private X3DbgpMemory parseMemory(Element element) {
        // A missing attribute reads as an empty string, so every field of the resulting object is
        // non-null.
        String title = element.getAttribute("title");
        String used = element.getAttribute("used");
        String loaded = element.getAttribute("loaded");
        String max = element.getAttribute("maximum");
        String size = element.getAttribute("size");
        return new X3DbgpMemory(title, used, loaded, max, size);
    }

    /**
     * Parses the mask
     *
     * @param element
     * @return X3DbgpMask
     */
    private X3DbgpMask parseMask(Element element) {
        String name = element.getAttribute("name");
        String abbreviation = element.getAttribute("abbreviation");
        String mask = element.getAttribute("mask");
        String number = element.getAttribute("number");
        String size = element.getAttribute("size");
        String comment = element.getAttribute("comment");
        String rank1 = element.getAttribute("rank1");
        String rank2 = element.getAttribute("rank2");
        return new X3DbgpMask(name, abbreviation, mask, number, size, comment, rank1, rank2);
    }

    /**
     * Parses the table
     *
     * @param element
     * @return X3DbgpTable
     */
    private X3DbgpTable parseTable(Element element) {
        String name = element.getAttribute("name");
        String abbreviation = element.getAttribute("abbreviation");
        String file = element.getAttribute("file");
        String key = element.getAttribute("key");
        String comment = element.getAttribute("comment");
        String type = element.getAttribute("type");
        // The constructor takes comment and type before file and key, which is not the order they
        // are read in.
        return new X3DbgpTable(name, abbreviation, comment, type, file, key);
    }

    /**
     * Parses the class
     *
     * @param element
     * @return X3DbgpClass
     */
    private X3DbgpClass parseClass(Element element) {
        String number = element.getAttribute("number");
        String name = element.getAttribute("name");
        String lock = element.getAttribute("lock");
        String symbol1 = element.getAttribute("symbol1");
        String symbol2 = element.getAttribute("symbol2");
        String buffer1 = element.getAttribute("buffer1");
        String buffer2 = element.getAttribute("buffer2");
        return new X3DbgpClass(number, name, lock, symbol1, symbol2, buffer1, buffer2);
    }

    /**
     * Parses the process
     *
     * @param element
     * @return X3DbgpProcess
     */
    private X3DbgpProcess parseProcess(Element element) {
        String name = element.getAttribute("name");
        String size = element.getAttribute("size");
        String used = element.getAttribute("used");
        String loaded = element.getAttribute("loaded");
        return new X3DbgpProcess(name, size, used, loaded);
    }

    /**
     * Parses the sequential file
     *
     * @param element
     * @return X3DbgpSeqFile
     */
    private X3DbgpSeqFile parseSeqFile(Element element) {
        String name = element.getAttribute("name");
        String abbreviation = element.getAttribute("abbreviation");
        String position = element.getAttribute("position");
        return new X3DbgpSeqFile(name, abbreviation, position);
    }
}
