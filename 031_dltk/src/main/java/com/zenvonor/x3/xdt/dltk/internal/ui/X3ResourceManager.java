/*
 * Handles workspace resource events and holds the shared routine that publishes method
 * documentation to the X3 server. For POST_CHANGE events, the delta is walked so that newly added
 * local editable files get a detected charset as a session property. For PRE_CLOSE on a project,
 * its edited files are unlocked and the project context is closed on the UI thread. The static
 * saveMethodsJavadoc, called by X3ElementChangeListener before uploads, compares an MD5 of each
 * public method's documentation with the checksum kept by the project's documentation manager, so
 * only changed entries are sent.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.metadata.X3DocumentationManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3FileManager;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.internal.core.codeassist.AssistHelper;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocAnalyser;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.core.X3SecurityHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.swt.widgets.Display;

/**
 * Notifies interested parties of resource changes in the workspace.
 * 
 * 
 */
public class X3ResourceManager implements IResourceChangeListener {

    /**
     * Eagerly created shared instance returned by getDefault.
     */
    private static X3ResourceManager manager = new X3ResourceManager();

    public static X3ResourceManager getDefault() {
        return manager;
    }

    public void resourceChanged(IResourceChangeEvent event) {
        if (event == null) {
            return;
        }
        // Event types other than POST_CHANGE and PRE_CLOSE fall through the switch unhandled.
        switch (event.getType()) {
            case IResourceChangeEvent.POST_CHANGE:
                handleDelta(event.getDelta());
                break;
            case IResourceChangeEvent.PRE_CLOSE: {
                IResource res = event.getResource();
                if (res instanceof IProject) {
                    handleCloseProject((IProject) res);
                }
            }
        }
    }

    private void handleCloseProject(IProject project) {
        // syncExec blocks the notifying thread until the UI thread finishes, so the editor lookup
        // runs on the display thread and the context is closed before this listener returns.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                X3ProjectContext projectCtx = X3CommonCore.getContext(project);
                IFile[] files = EditorHelper.getEditedFiles(project);
                X3FileManager fileManager = projectCtx.getFileManager();
                // Each edited file is unlocked through the context's file manager before the
                // context itself is closed.
                for (IFile file : files) {
                    fileManager.syncUnlockFile(file);
                }
                if (DataCollector.getInstance().isEnabled()) {
                    DataCollector.getInstance().append("sessions", "close project" + project.getName());
                }
                projectCtx.close();

            }
        });
    }

    private void handleDelta(IResourceDelta delta) {
        if (delta == null) {
            return;
        }
        try {
            // The visitor returns true for every node, so the whole tree, folders included, is
            // traversed.
            IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
                public boolean visit(IResourceDelta delta) throws CoreException {
                    IResource res = delta.getResource();
                    switch (delta.getKind()) {
                        case IResourceDelta.ADDED:
                            String ext = XdtEnvironment.getFileExt(res.getName());
                            // Charset detection runs only for files, not folders, that have an
                            // editable X3 extension and are not remote.
                            if (res instanceof IFile && X3FileType.isEditableType(ext) && !XdtResourceHelper.isRemote(res)) {
                                doSetCharset((IFile) res);
                            }
                            break;

                        case IResourceDelta.REMOVED:
                            if (res instanceof IFile) {
                                int flags = delta.getFlags();
                            }
                            break;
                    }
                    return true;
                }
            };
            delta.accept(visitor);
        } catch (CoreException e) {
            X3CommonCore.logException(e);
        }
    }

    private void doSetCharset(IFile file) {
        try {
            String detectedCharsetName = null;
            CharsetDetector detector = new CharsetDetector();
            try (BufferedInputStream in = new BufferedInputStream(file.getContents())) {
                detector.setText(in);
            }
            // Declaring UTF-8 gives ICU's detector a hint toward it. If the best match is still
            // not UTF-8, any UTF-8 candidate among all matches wins. For example, if the best
            // match is ISO-8859-1 and UTF-8 appears lower in the list, UTF-8 is chosen.
            detector.setDeclaredEncoding("UTF-8");
            CharsetMatch match = detector.detect();
            detectedCharsetName = match.getName();
            if (!"UTF-8".equals(detectedCharsetName)) {
                CharsetMatch[] matches = detector.detectAll();
                for (CharsetMatch candidate : matches) {
                    String name = candidate.getName();
                    if ("UTF-8".equals(name)) {
                        detectedCharsetName = "UTF-8";
                        break;
                    }
                }
            }
            // The property is written only when detection differs from the file's current charset.
            // A file with charset UTF-8 that is detected as UTF-8 gets nothing; one detected as
            // windows-1252 gets the property.
            String defaultCharset = file.getCharset();
            if (!defaultCharset.equals(detectedCharsetName)) {
                file.setSessionProperty(XdtResourceHelper.defaultEncodingName, detectedCharsetName);
            }
        } catch (IOException e) {
            // On failure the stack trace is printed and the file is left without the property.
            e.printStackTrace();
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    public static void saveMethodsJavadoc(IModelElement element) {
        // Returns silently for non-module elements, for modules with no method declarations, and
        // when the session is not connected.
        if (!(element instanceof ISourceModule)) {
            return;
        }
        ISourceModule sourceModule = (ISourceModule) element;
        List<IMethod> availableMethods = new ArrayList<IMethod>();
        // The "*" pattern collects every method declaration in the module.
        AssistHelper.searchMethodDeclarations(sourceModule, "*", availableMethods);
        if (availableMethods.size() == 0) {
            return;
        }
        IProject project = sourceModule.getScriptProject().getProject();
        X3SessionHandler session = X3CommonCore.getContext(project).getSessionHandler();
        if (!session.hasStatusConnected()) {
            return;
        }
        IX3Session x3Session = session.getX3Session();
        X3DocumentationManager mgr = X3CommonCore.getDocumentationManager(project);
        try {
            String moduleName = XdtEnvironment.getFileNameWithoutExt(sourceModule.getElementName());
            for (IMethod method : availableMethods) {
                int flags = method.getFlags();
                // skip methods carrying the 0x400000 modifier flag
                if ((flags & 0x400000) == 0) {
                    String oldChecksum = mgr.getMethodJavadocChecksum(moduleName, method.getElementName());
                    // Info built with false as the third argument decides scope and checksum; info
                    // built with true is what gets sent.
                    XdtMethodInfo methodInfo = X3JavadocAnalyser.getMergedMethodInfo(method, true, false);
                    if (methodInfo != null && "@public".equals(methodInfo.getScope())) {
                        String checksum = X3SecurityHelper.getMD5Hex(methodInfo.toPlainString(), "UTF-8");
                        // A null old checksum never matches, so methods not yet registered are
                        // always sent. An unchanged text gives the same MD5 and causes no server
                        // call.
                        if (!checksum.equals(oldChecksum)) {
                            XdtMethodInfo mergedMethodInfo = X3JavadocAnalyser.getMergedMethodInfo(method, true, true);
                            String values = mergedMethodInfo.getValues();
                            String text = mergedMethodInfo.getTextWithSpecialTags();
                            X3Result res = x3Session.setMethodInfo(moduleName, method.getElementName(), values, text);
                            if (!res.success()) {
                                X3CommonCore.logInfo("ASUBPROG - " + res.getMessage());
                            }
                            // The checksum is registered even when the server call failed, so that
                            // method is not sent again until its documentation changes.
                            mgr.registerMethodJavadoc(moduleName, method.getElementName(), checksum);
                        }
                    }
                }
            }
        } catch (ModelException e) {
        }
    }

}
