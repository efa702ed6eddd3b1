/*
 * Shows a read-only text view of trace output coming from a DBGp debug session, and lets the user
 * save it, copy it or clear it. The two trace toggles register this view as a tracer with the
 * command manager singleton, for the session found in the current debug context. That manager then
 * calls dbgpNotify, which decodes each trace line and appends it on the UI thread. The server
 * toggle also enables an action that replaces the text with a trace file read through the
 * project's X3 session. A modify listener on the text widget keeps save, copy and clear enabled
 * only while there is text.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.debug.IX3DebugTraceListener;
import com.zenvonor.x3.xdt.dltk.internal.debug.commands.X3DbgpCommandManager;
import com.zenvonor.x3.xdt.dltk.internal.debug.ui.Messages;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.dltk.dbgp.IDbgpNotification;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.emf.ecore.xml.type.internal.DataValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

/**
 * This class is responsible for displaying trace in the Debug View.
 */
@SuppressWarnings("restriction")
public class X3DebugTraceView extends AbstractDebugView implements IX3DebugTraceListener {

    protected final X3DebugViewContentManager debugViewContentMgr = X3DebugViewContentManager.getDefault();
    protected final X3DbgpCommandManager dbgpCommandMgr = X3DbgpCommandManager.getDefault();
    /**
     * Set in createViewer and null before then, which is why setFocus checks it.
     */
    private TextViewer fViewer;
    private Action startLocalTraceAction = null;
    private Action startServerTraceAction = null;
    private Action getServerTraceAction = null;
    private Action clearAction = null;
    private Action saveAction = null;
    private Action copyToClipboardAction = null;
    /**
     * One flag is shared by both toggle actions, so either button stops a running trace, whichever
     * button started it. dispose also reads it to decide whether to unregister.
     */
    private boolean tracing = false;
    /**
     * Name of the trace file that setTraceContent loads. It stays "defaultTrace" until
     * setTraceName replaces it.
     */
    private String traceName = "defaultTrace";

    @Override
    public void dispose() {
        if (tracing) {
            stopTracing(false);
        }
        deleteTrace();
        super.dispose();
    }

    @Override
    public void setFocus() {
        if (fViewer != null) {
            fViewer.getTextWidget().setFocus();
        }
    }

    private StyledText getTextControl() {
        // Yields the viewer's control only when it is a StyledText and null otherwise, so callers
        // that touch the widget must handle null.
        Control ctrl = fViewer.getControl();
        if (ctrl instanceof StyledText) {
            return (StyledText) ctrl;
        }
        return null;
    }

    /**
     * Starts the trace.
     *
     * @param onServer : enables fetching the trace from the server afterwards.
     */
    private void startTracing(boolean onServer) {
        // Clearing first deletes any earlier trace and empties the text, so each new run starts
        // from a blank view.
        clearTrace();

        // The session is resolved from the debug selection at the moment of the click, so the
        // tracer is bound to whichever thread, frame or target is selected then.
        IDbgpSession session = X3DebugViewContentManager.getDbgpSession();
        // Registering is what makes the command manager deliver trace notifications to dbgpNotify.
        X3DbgpCommandManager.getDefault().registerTracer(session, this);
        if (onServer) {
            // Only a run started with onServer true enables fetching the server trace file.
            getServerTraceAction.setEnabled(true);
        }
        tracing = true;
    }

    /**
     * Stops the trace.
     *
     * @param onServer : whether the trace was started on the server (not used).
     */
    private void stopTracing(boolean onServer) {
        // The session is looked up again from the current debug context instead of reusing the one
        // from start, so the selection at stop time decides which session is unregistered.
        IDbgpSession session = X3DebugViewContentManager.getDbgpSession();
        X3DbgpCommandManager.getDefault().unregisterTracer(session, this);
        tracing = false;
    }

    /**
     * Clears the trace and deletes it.
     */
    private void clearTrace() {
        deleteTrace();
        setWidgetContent("");
    }

    /**
     * Sets the content of the trace.
     *
     * @param content
     */
    private void setWidgetContent(final String content) {
        // syncExec runs the update on the UI thread and blocks the caller until it is done, so
        // this method can be called from non-UI threads.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                StyledText widget = getTextControl();
                if (widget != null) {
                    widget.setText(content);
                }
            }
        });
    }

    public void dbgpNotify(IDbgpNotification notification) {
        // Only notifications named xcmd_x3_trace_line carry trace output; all others are ignored.
        if (!"xcmd_x3_trace_line".equals(notification.getName())) {
            return;
        }

        Element elt = notification.getBody();
        if (elt != null) {
            // DOM getAttribute returns an empty string, not null, for a missing attribute, so a
            // notification without a body appends an empty line.
            String str = elt.getAttribute("body");
            String encoding = elt.getAttribute("encoding");
            // Base64 bodies are decoded to bytes and turned into text with the platform default
            // charset. Any other encoding value leaves the attribute text unchanged.
            if ("base64".equals(encoding)) {
                byte[] array = DataValue.Base64.decode(str);
                str = new String(array);
            }

            final String line = str;

            final StyledText widget = getTextControl();
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    if (widget != null) {
                        int start = widget.getCharCount();
                        // A newline goes before every line except the first, so the text never
                        // starts with an empty line. For example, with "ab" shown and line "cd":
                        // start is 2, a newline is appended, then "cd".
                        if (start > 0) {
                            widget.append(XdtEnvironment.NEW_LINE);
                        }

                        // The caret is moved near the end and showSelection scrolls to it, keeping
                        // the newest output visible as lines arrive.
                        widget.setSelection(start + line.length());
                        widget.append(line);
                        widget.showSelection();
                    }
                }
            });
        }
    }

    @Override
    protected void configureToolBar(IToolBarManager tbm) {
        // Three trace actions, a separator, then the output actions, in the same order
        // fillContextMenu uses.
        tbm.add(startLocalTraceAction);
        tbm.add(startServerTraceAction);
        tbm.add(getServerTraceAction);
        tbm.add(new Separator());
        tbm.add(saveAction);
        tbm.add(copyToClipboardAction);
        tbm.add(clearAction);
    }

    @Override
    protected void createActions() {
        // The check-box style makes this a check-box action, so its checked state mirrors the
        // tracing flag set just below.
        startLocalTraceAction = new Action(Messages.ACTIVATE_TRACING, Action.AS_CHECK_BOX) {
            @Override
            public void run() {
                if (tracing) {
                    stopTracing(false);
                }
                else {
                    startTracing(false);
                }
                setChecked(tracing);
            }
        };
        startLocalTraceAction.setImageDescriptor(X3PluginImages.DESC_ACTIVATE_TRACING);
        startLocalTraceAction.setDisabledImageDescriptor(X3PluginImages.DESC_DISABLE_ACTIVATE_TRACING);

        // Works like the local toggle but passes true, which on start also enables the
        // server-trace fetch action.
        startServerTraceAction = new Action(Messages.ACTIVATE_SERVER_TRACING, Action.AS_CHECK_BOX) {
            @Override
            public void run() {
                if (tracing) {
                    stopTracing(true);
                }
                else {
                    startTracing(true);
                }
                setChecked(tracing);
            }
        };
        startServerTraceAction.setImageDescriptor(X3PluginImages.DESC_ACTIVATE_SERVER_TRACING);
        startServerTraceAction.setDisabledImageDescriptor(X3PluginImages.DESC_DISABLE_ACTIVATE_SERVER_TRACING);

        // Style 0 makes a plain push action. Running it replaces the whole view text with the
        // server trace file.
        getServerTraceAction = new Action(Messages.GET_SERVER_TRACE, 0) {
            @Override
            public void run() {
                setTraceContent();
            }
        };
        getServerTraceAction.setImageDescriptor(X3PluginImages.DESC_GET_SERVER_TRACE);
        getServerTraceAction.setDisabledImageDescriptor(X3PluginImages.DESC_DISABLE_GET_SERVER_TRACE);

        clearAction = new Action(Messages.CLEAR, 0) {
            @Override
            public void run() {
                clearTrace();
            }
        };
        clearAction.setImageDescriptor(X3PluginImages.DESC_CLEAR);
        clearAction.setDisabledImageDescriptor(X3PluginImages.DESC_DISABLE_CLEAR);

        saveAction = new Action(Messages.SAVE, 0) {
            @Override
            public void run() {
                StyledText widget = getTextControl();
                if (widget == null) {
                    return;
                }

                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                FileDialog dialog = new FileDialog(window.getShell(), SWT.SAVE);
                // open returns null when the user cancels, and then nothing is written.
                String file = dialog.open();
                try {
                    if (file != null) {
                        FileWriter writer = null;
                        try {
                            // FileWriter overwrites an existing file using the platform default
                            // encoding. The finally block closes it even if write fails, and any
                            // IOException from either call is only printed.
                            writer = new FileWriter(file);
                            writer.write(widget.getText());
                        } finally {
                            if (writer != null) {
                                writer.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        saveAction.setImageDescriptor(X3PluginImages.DESC_SAVE);
        saveAction.setDisabledImageDescriptor(X3PluginImages.DESC_DISABLE_SAVE);

        copyToClipboardAction = new Action(Messages.COPY_TO_CLIPBOARD, 0) {
            @Override
            public void run() {
                // A Clipboard holds native resources, so the finally block disposes it even when
                // there is no widget to copy from.
                Clipboard clipboard = new Clipboard(Display.getCurrent());
                try {
                    StyledText widget = getTextControl();
                    if (widget != null) {
                        clipboard.setContents(new Object[] {
                                widget.getText()
                        }, new Transfer[] {
                                TextTransfer.getInstance()
                        });
                    }
                } finally {
                    clipboard.dispose();
                }
            }
        };
        copyToClipboardAction.setImageDescriptor(X3PluginImages.DESC_COPY_TO_CLIPBOARD);
        copyToClipboardAction.setDisabledImageDescriptor(X3PluginImages.DESC_DISABLE_COPY_TO_CLIPBOARD);

        // Only the two toggles start enabled. Fetch waits for a server run, and the other three
        // wait for the modify listener to see text.
        getServerTraceAction.setEnabled(false);
        copyToClipboardAction.setEnabled(false);
        saveAction.setEnabled(false);
        clearAction.setEnabled(false);

    }

    @Override
    protected void fillContextMenu(IMenuManager menu) {
        menu.add(startLocalTraceAction);
        menu.add(startServerTraceAction);
        menu.add(getServerTraceAction);
        menu.add(new Separator());
        menu.add(saveAction);
        menu.add(copyToClipboardAction);
        menu.add(clearAction);
    }

    @Override
    protected Viewer createViewer(Composite parent) {
        // Read-only, so the user cannot type into the trace; the text changes only through setText
        // and append.
        fViewer = new TextViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);

        StyledText widget = getTextControl();
        if (widget != null) {

            FontDescriptor fontDesc = JFaceResources.getTextFontDescriptor();
            // Takes the workbench text font at height 8 and creates a Font from it for the widget.
            fontDesc = fontDesc.setHeight(8);
            Font font = fontDesc.createFont(Display.getDefault());
            widget.setFont(font);

            // Each text change enables copy, save and clear when the widget holds text, and
            // disables them when it is empty, for example after clearTrace sets "".
            widget.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    if (e.widget instanceof StyledText) {
                        StyledText widget = getTextControl();
                        String text = widget.getText();

                        boolean disable = (text == null) || text.isEmpty();
                        copyToClipboardAction.setEnabled(!disable);
                        saveAction.setEnabled(!disable);
                        clearAction.setEnabled(!disable);
                    }
                }
            });
        }

        return fViewer;
    }

    @Override
    protected String getHelpContextId() {
        // Null means the view has no help context.
        return null;
    }

    /**
     * Deletes the trace.
     */
    private void deleteTrace() {
        IDbgpSession session = X3DebugViewContentManager.getDbgpSession();
        // Asks the command manager to drop the trace kept for the current debug session and this
        // view.
        X3DbgpCommandManager.getDefault().deleteTrace(session, this);
    }

    /**
     * Loads the server trace file from the X3 folder of the current project into the widget.
     */
    private void setTraceContent() {
        // The project comes from EditorHelper, and that project's X3 session supplies the folder.
        // The file is requested with the literal "TRA", the current trace name and "tra".
        IProject project = EditorHelper.getCurrentProject();
        String fileName = getTraceName();

        IX3Session x3Session = X3CommonCore.getContext(project).getX3Session();
        String x3Folder = x3Session.getFolder();
        String content = x3Session.sadfsqGetFileContent(x3Folder, "TRA", fileName, "tra");

        setWidgetContent(content);
    }

    public String getTraceName() {
        return traceName;
    }

    public String getTraceType() {
        // The server toggle is checked first, so it wins if both are checked. An empty string
        // means neither is checked.
        if (startServerTraceAction.isChecked()) {
            return "server";
        }
        else if (startLocalTraceAction.isChecked()) {
            return "local";
        }
        else {
            return "";
        }
    }

    public void setTraceName(String traceName) {
        this.traceName = traceName;
    }

}
