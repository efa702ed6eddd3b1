/*
 * Stores the admin server's solutions configuration as an XML file and hands it back to callers.
 * setSolutions copies the received solutions element under a new root and rewrites the stored
 * file. getSolutions reads that file back, rebuilding it from an empty template if it is missing,
 * and appends a copy of its solutions element to the caller's element. Install and reset rebuild
 * the same stored file from the template. removeSolutions and isSetup work on a second file,
 * obtained through getFileX3World.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;

import org.w3c.dom.Element;

/**
 * Manager registered under the id "mgrx3world"; the file locations come from the file context
 * taken at construction.
 */
public class CAdminManagerX3World extends CAdminAbstractManager {

    public static final String TAG_SOLUTIONS = "solutions";
    public static final String TAG_SOLUTION = "solution";

    public static final String TAG_BO = "boserver";
    public static final String TAG_DOC = "doc";
    public static final String TAG_HTTP = "http";
    public static final String TAG_URL = "url";

    public static final String TAG_DOSSIERS = "dossiers";
    public static final String TAG_DOSSIER = "dossier";
    public static final String TAG_LANGUES = "langues";
    public static final String TAG_LANGUE = "Langue";
    public static final String TAG_CONNEXIONS = "connexions";
    public static final String TAG_CONNEXION = "connexion";
    public static final String TAG_PRINTSRV = "printserver";
    public static final String TAG_HOSTS = "hosts";
    public static final String TAG_HOST = "host";
    public static final String TAG_PORT = "port";
    public static final String TAG_CONTEXTE = "contexte";
    public static final String TAG_HOSTNAME = "hostname";
    public static final String ATR_ALIAS = "httpalias";

    public static final String ATR_ID = "id";
    public static final String ATR_ARCHIVE = "archiveof";
    public static final String ATR_HOST = "hostname";
    public static final String ATR_PORT = "portnum";
    public static final String ATR_PRODUCT = "product";
    public static final String ATR_PUBHOST = "hostnamepublic";
    public static final String ATR_PUBPORT = "portpublic";
    public static final String ATR_FILEPATH = "filepath";
    public static final String ATR_NETWORKPATH = "networkpath";
    public static final String ATR_APPSRV = "applisrv";
    public static final String ATR_URL = "url";
    public static final String ATR_PUBURL = "urlpublic";
    public static final String ATR_USER = "user";
    public static final String ATR_PWD = "pass";
    public static final String TAG_X3WORLD = "x3world";
    public static final String ATR_VERSOLSUP = "versolsup";
    public static final String ATR_DEFAULT = "default";
    public static final String YES = "yes";
    static final String EMPTY = "";
    /**
     * Root element name written by storeSetX3World; readers ignore the root's name and only look
     * for its solutions child.
     */
    private static final String LOCAL_TAG_ROOT = "ixvodex";

    /**
     * Taken from the context once; a file context of another type fails the constructor with a
     * ClassCastException.
     */
    private CAdminFileContext pAdminFileContext;

    public CAdminManagerX3World(CAdminContext aContext) throws Exception {
        super(aContext, "mgrx3world");
        pAdminFileContext = (CAdminFileContext) aContext.getFileContext();
    }

    @Override
    public void mgrGetInfo(String aProfileId, Element aElmt) {
        logBeginStep("mgrGetInfo");
        logWriteDescr("mgrId", getID());
        // The header's setup flag comes from isSetup, so it reflects the file read by
        // getFileX3World rather than the stored solutions file.
        addInfoHeader(aElmt, TAG_X3WORLD, isSetup());
        logEndStep();
    }

    @Override
    public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
        logBeginStep("mgrResetConfig");
        logWriteDescr("mgrId", getID());
        // Only the X3WORLD verb resets anything; any other set of verbs leaves both files
        // untouched.
        if (aListOfResetVerb.containsVerb(EAdminResetVerbId.X3WORLD)) {
            // First deletes the file that isSetup checks, then resets the stored solutions file to
            // the template, so afterwards isSetup reports false.
            removeSolutions();
            cleanSetX3WorldFile();
        }
        logEndStep();
    }

    private void cleanSetX3WorldFile() throws Exception {
        logBeginStep("cleanSetX3WorldFile");
        CXFileText wCurentSetX3WorldFile = getCurentSetX3WorldFile();
        // A missing file is only logged; the copy below still runs because keepConfig is false, so
        // the file is created from the template.
        if (!wCurentSetX3WorldFile.exists()) {
            logWrite("Info : File [%s] not found in [%s]", "adxsetx3world.xml", wCurentSetX3WorldFile.getParent());
        }
        copyEmptySetAdxSolsInSetX3WorldFile(wCurentSetX3WorldFile, false);
        logEndStep();
    }

    private void copyEmptySetAdxSolsInSetX3WorldFile(boolean aKeepConfig) throws Exception {
        copyEmptySetAdxSolsInSetX3WorldFile(getCurentSetX3WorldFile(), aKeepConfig);
    }

    private void copyEmptySetAdxSolsInSetX3WorldFile(CXFileText aCurentSetX3WorldFile, boolean aKeepConfig) throws Exception {
        // Keeps the current file only when both keepConfig is true and the file exists; in every
        // other case the template is copied over it.
        if (aKeepConfig && aCurentSetX3WorldFile.exists()) {
            logWrite("KeepConfig [%b] and the file [%s] already exists [%b]", aKeepConfig, "adxsetx3world.xml", aCurentSetX3WorldFile.exists());
        } else {
            CXFileText wEmptyFile = getFileEmptySetAdxSols(true);
            logWrite("Duplicate content of [%s] in [%s]", wEmptyFile.getName(), aCurentSetX3WorldFile.getName());
            wEmptyFile.duplicateIn(aCurentSetX3WorldFile, true);
        }
    }

    private CXFileText getCurentSetX3WorldFile() throws Exception {
        return pAdminFileContext.getFileMemoSetAdxSols(false);
    }

    private CXFileText getFileEmptySetAdxSols(boolean aFail) throws Exception {
        return pAdminFileContext.getFileEmptySetAdxSols(false);
    }

    /**
     * With aKeepConfig true an existing stored file survives the install; with false it is always
     * replaced by the empty template.
     */
    public void setInstall(boolean aKeepConfig) throws Exception {
        logBeginStep("mgrInstall");
        logWrite("KeepConfig [%b]", aKeepConfig);
        copyEmptySetAdxSolsInSetX3WorldFile(aKeepConfig);
        logEndStep();
    }

    /**
     * save solutions configurations
     * 
     * @param aData
     * @param aParams
     * @throws Exception
     */
    public synchronized void setSolutions(Element aData, CAdminConfigJS aParams) throws Exception {
        logBeginStep("mgrX3World set solutions");
        storeSetX3World(aData);
        logEndStep();
    }

    /**
     * Replaces the stored file with a new document whose root is "ixvodex" holding a deep copy of
     * the received "solutions" element. The old file is deleted only once the new content is
     * built, so a failure while cloning leaves it in place.
     */
    private void storeSetX3World(final Element aReceivedDataElem) throws Exception {
        logBeginStep("storeSetX3World");
        // Get File to store props
        CXFileText wFileSetX3World = pAdminFileContext.getFileMemoSetAdxSols(false);
        logWriteDescr("FileSetX3World", wFileSetX3World.getAbsolutePath());

        // Duplicate receivedSolutions in solutions of the File to save
        CXDomUtils wDomSolutions = new CXDomUtils();
        Element wReceivedSolutions = CXDomUtils.getFirstChildElmtByTag(aReceivedDataElem, TAG_SOLUTIONS);
        Element wClonedSolutions = CXDomUtils.cloneElement(wDomSolutions, wReceivedSolutions, true);

        Element wRootElem = wDomSolutions.setRootElmt(LOCAL_TAG_ROOT);
        wRootElem.appendChild(wClonedSolutions);

        String wXml = wDomSolutions.toXml();

        // Delete it if exist
        if (wFileSetX3World.exists()) {
            wFileSetX3World.delete();
        }

        // create file with SolutionsElement
        wFileSetX3World.writeAll(wXml);
        logEndStep();
    }

    private void readSetX3World(final Element aDataElemToSend) throws Exception {
        logBeginStep("readSetX3World");
        // get file to read

        CXFileText wFileSetX3World = pAdminFileContext.getFileMemoSetAdxSols(false);
        // A missing file produces a warning for the caller, and the file is rebuilt from the
        // template before it is parsed below.
        if (!wFileSetX3World.exists()) {
            addMsgWarning("targ.nosetx3world");
            rebuildSetX3World();
        }
        logWriteDescr("FileSetX3World", wFileSetX3World.getAbsolutePath());

        CXDomUtils wDomSetAdxSols = new CXDomUtils(wFileSetX3World);
        Element wRootElem = wDomSetAdxSols.getRootElmt();
        Element wSavedSolutions = CXDomUtils.getFirstChildElmtByTag(wRootElem, TAG_SOLUTIONS);
        if (wSavedSolutions == null) {
            CAdminError.errPost("targ.emptysetx3world");
        }

        // hasChildNodes also counts text nodes, so a solutions element holding only whitespace is
        // still copied, while a truly empty one adds nothing.
        if (wSavedSolutions.hasChildNodes()) {
            // Cloned into the caller's own document because a DOM node cannot be appended to a
            // tree owned by a different document.
            Element wGrpSolsElem = CXDomUtils.cloneElement(aDataElemToSend.getOwnerDocument(), wSavedSolutions, true);
            aDataElemToSend.appendChild(wGrpSolsElem);
        }
        logEndStep();
    }

    /**
     * send data for solutions configurations
     * 
     * @param aRoot
     * @throws Exception
     */
    public synchronized void getSolutions(Element aRoot) throws Exception {
        logBeginStep("get solutions");
        readSetX3World(aRoot);
        logEndStep();
    }

    /**
     * Rebuild the x3world settings file from the empty template
     * 
     * @throws Exception
     */
    private void rebuildSetX3World() throws Exception {
        logBeginStep("rebuildSetX3World");
        CXFileText wTarget = pAdminFileContext.getFileMemoSetAdxSols(true);
        // Unlike storeSetX3World, the target is not deleted first; the template is duplicated
        // straight into it.
        pAdminFileContext.getFileEmptySetAdxSols(false).duplicateIn(wTarget, true);
        logEndStep();
    }

    public synchronized void removeSolutions() throws Exception {
        logBeginStep("remove solutions");

        CXFileText wFile = getCurrentX3WorldFile();
        if (wFile.exists()) {
            // The content is logged before deletion, so the removed configuration is still in the
            // log afterwards.
            logWrite("Log file content before deleting");
            logConfig(wFile);
            logWrite("Delete file " + wFile.getAbsolutePath());
            wFile.delete();
        } else {
            logWrite("X3World file not found - " + wFile.getAbsolutePath());
        }

        logEndStep();
    }

    /**
     * True only when the x3world file (the one setx3world writes) exists and holds a solution; any
     * error, including a failed lookup, counts as not set up.
     */
    public boolean isSetup() {
        boolean wResult = false;
        try {
            CXFileText wFile = getCurrentX3WorldFile();
            if (wFile.exists()) {
                // the empty template that setinstall and a reset leave has no solution
                Element wSolutions = CXDomUtils.getFirstChildElmtByTag(new CXDomUtils(wFile).getRootElmt(), TAG_SOLUTIONS);
                // Requires an element child, so <ixvodex><solutions/></ixvodex> gives false, while
                // the same root with a <solution> inside solutions gives true.
                wResult = wSolutions != null && CXDomUtils.getFirstChildElmt(wSolutions) != null;
            }
        } catch (Throwable e) {
            // No matter
        }
        return wResult;
    }

    /**
     * Resolves a different file from getFileMemoSetAdxSols; only removeSolutions and isSetup use
     * this one.
     */
    private CXFileText getCurrentX3WorldFile() throws Exception {
        return pAdminFileContext.getFileX3World(false);
    }

}
