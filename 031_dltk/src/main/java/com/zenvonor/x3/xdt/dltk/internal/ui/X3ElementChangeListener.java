/*
 * Mirrors script-model changes to source modules onto the X3 server of the module's project. It
 * walks the delta tree down to source-module entries. Additions and content changes end in doSave,
 * which first publishes public method documentation through X3ResourceManager and then uploads the
 * file. Qualifying removals end in doDelete. Both of these act only while the project's session
 * handler reports a connected status; otherwise they return without doing anything.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.ElementChangedEvent;
import org.eclipse.dltk.core.IElementChangedListener;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IModelElementDelta;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;

/**
 * Pushes added, changed and removed source modules to the connected X3 server.
 * 
 *
 */
public class X3ElementChangeListener implements IElementChangedListener {

    public void elementChanged(ElementChangedEvent event) {
            IModelElementDelta delta= event.getDelta();

            processDelta(delta);
    }
    
    /**
     * Recurses through affected children until it reaches a source module. Once a module delta is
     * handled, its own children (methods, fields) are never visited, so each module is processed
     * once at its own level.
     */
    private void processDelta(IModelElementDelta delta) {
        IModelElement element = delta.getElement();
                
        if (element.getElementType() != IModelElement.SOURCE_MODULE) {
            IModelElementDelta[] children = delta.getAffectedChildren();
            for (IModelElementDelta child : children) {
                processDelta(child);
            }
            return;
        }            

        // Delta kinds other than ADDED, REMOVED and CHANGED are ignored.
        switch (delta.getKind()) {
            case IModelElementDelta.ADDED:
                processElementAdded(delta);
                break;
            case IModelElementDelta.REMOVED:
                processElementRemoved(delta);
                break;
            case IModelElementDelta.CHANGED:
                processElementChanged(delta);
                break;
            default:
                break;
        }       
        
    }

    private void processElementChanged(IModelElementDelta delta) {
        IModelElement element = delta.getElement();
        IResource res = null;
        // If the underlying resource cannot be resolved, res stays null and the instanceof test
        // below drops the delta.
        try {
            res = element.getUnderlyingResource();
        } catch (ModelException e) {
        }
        // Only files that XdtResourceHelper says need remote saving are considered, and only when
        // bit 0x40000 is set in the delta flags.
        if (res instanceof IFile && XdtResourceHelper.needRemoteSaving((IFile) res)) {
        	// primary resource flag
        	if ((delta.getFlags() & 0x40000) != 0) {
        		doSave((IFile) res, true);
        	}
        }
    }

    private void processElementAdded(IModelElementDelta delta) {
        IModelElement element = delta.getElement();
        IResource res = null;
        try {
            res = element.getUnderlyingResource();
        } catch (ModelException e) {
        }
        if (res instanceof IFile) {
            String content = XdtResourceHelper.getContents((IFile) res);
            // Null or empty content is skipped, so a newly created empty module is not uploaded
            // here.
            if (content == null || content.isEmpty()) return;
        	int flags = delta.getFlags();
        	// A move uploads only when the file name changes. Moving a.src to another folder keeps
        	// the name and sends nothing, while a rename to b.src uploads b.src. A plain add with
        	// flags == 0 uploads; adds carrying other flags are ignored.
        	if ((flags & IModelElementDelta.F_MOVED_FROM) != 0) {
        	    IModelElement movedFromPath = delta.getMovedFromElement();
        	    String fromFilename = movedFromPath.getPath().lastSegment();
        	    String toFilename = res.getName();
        	    if (!fromFilename.equals(toFilename)) {
        		    doSave((IFile) res, false);
        		}
        	} else if (flags == 0) {
        		doSave((IFile) res, false);
        	}
        }
    }

    private void processElementRemoved(IModelElementDelta delta) {
        IModelElement element = delta.getElement();
        // Only a move to a different file name deletes the old name on the server; a plain delete
        // sends nothing. Together with processElementAdded, a rename becomes a delete of the old
        // name plus an upload of the new one.
        if ((delta.getFlags() & IModelElementDelta.F_MOVED_TO) != 0) {
            IModelElement movedToPath = delta.getMovedToElement();
            String toFilename = movedToPath.getPath().lastSegment();
            String fromFilename = element.getElementName();
            if (!fromFilename.equals(toFilename)) {
        		doDelete(element);
            }
        }
    }

    private void doDelete(IModelElement element) {
        System.out.println("=============> doDelete " + element.getElementName());
        IProject project = element.getScriptProject().getProject();
        X3SessionHandler session = X3CommonCore.getContext(project).getSessionHandler();
        if (session.hasStatusConnected()) {
            // The server call takes the base name without extension, plus a file type derived from
            // the full name.
            String fileName = XdtEnvironment.getFileNameWithoutExt(element.getElementName());
            X3FileType fileType = X3FileType.getTypeFromName(element.getElementName());
            IX3Session x3Session = session.getX3Session();
            String folder = x3Session.getFolder();
            x3Session.deleteFile(fileName, folder, "", false, fileType);
        }
    }

    private void doSave(IFile file, boolean checkEditor) {
        System.out.println("=============> doSave " + file.getName());
        // Files whose name is not a known X3 type are dropped before any session lookup.
        if (!X3FileType.isKnownType(file.getName())) return;
        X3SessionHandler session = X3CommonCore.getContext(file.getProject()).getSessionHandler();
        if (session.hasStatusConnected()) {
            IX3Session x3Session = session.getX3Session();
            String folder = x3Session.getFolder();
            // Method documentation is published before the file itself is uploaded.
            saveMethodsJavadoc(file);
            XdtResourceHelper.putFileToX3Server(file, folder);
        }
    }

    private void saveMethodsJavadoc(IFile file) {
        ISourceModule sourceModule = DLTKCore.createSourceModuleFrom(file);
        X3ResourceManager.saveMethodsJavadoc(sourceModule);
    }


}
