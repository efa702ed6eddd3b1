/*
 * Exports French labels from a labels XML file to an export file, imports translations back into
 * it, and saves or restores a backup copy of it. extractLibs parses the file and hands it through
 * extractLabels to extractData, which merges it with the import file's DOM and writes a new export
 * DOM. importLibs reads the import file and, through importData, copies matching entries back into
 * the source file. saveLibs and restoreLibs copy the whole file to and from a backup path built
 * from the same source and data paths. Each public method opens a log step and closes it before
 * returning.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CAdminLibsTools extends CAdminAbstractTools {

    public CAdminLibsTools(CAdminContext aContext, String aComponentId) throws Exception {
        super(aContext, aComponentId);
        // Also keeps the component id in the inherited pComponentId field.
        pComponentId = aComponentId;
    }

    /**
     * @return Le nombre de libellés exportés
     * @throws Exception
     */
    private int extractData(String aLang, CXDomUtils aDomLibs, int aDataKind, CXFileUtf8 aExportFile,
            CXFileUtf8 aImportFile) throws Exception {
        logBeginStep("extractData");
        logWriteDescr("ExportFile", aExportFile.getAbsolutePath());
        logWriteDescr("ImportFile", aImportFile.getAbsolutePath());

        // Counts every "lib" element in aDomLibs, not only those stored, so a label with no text
        // in the language still counts.
        int wMax = 0;
        try {
            CXDomUtils wDomImport = getLibsDom(aImportFile);
            CXDomUtils wDomExport = buildLibsDom();

            // The export DOM receives data from the import DOM before any label is stored, so
            // storeLib sees both DOMs already linked.
            propagateMenLocId(wDomExport, wDomImport);

            // recuperation des libellés
            NodeList wNodeList = aDomLibs.getDom().getElementsByTagName("lib");
            wMax = wNodeList.getLength();
            // The language code becomes the child tag name: "fra" looks for a child element named
            // "FRA" under each lib.
            String wLang = aLang.toUpperCase();
            for (int wI = 0; wI < wMax; wI++) {
                Node wNodeLib = wNodeList.item(wI);
                if (wNodeLib instanceof Element) {
                    String wLibKey = ((Element) wNodeLib).getAttribute("id");
                    Element wNodeFra = CXDomUtils.getFirstChildElmtByTag(wNodeLib, wLang);
                    String wLibData = CXDomUtils.getTextNode(wNodeFra);
                    storeLib(wLibKey, wLibData, aLang, wDomExport, wDomImport);
                }
            }

            // Enregistrement
            writeExportFile(aExportFile, wDomExport);

            // The export file is written inside the try, so the finally below closes it whether
            // writing succeeds or throws.
            return wMax;
        } catch (Exception e) {
            throw e;
        } finally {
            // Closing here also runs when reading the import file or building the DOMs fails.
            if (aExportFile != null) {
                aExportFile.close();
            }

            logEndStep();
        }
    }

    /**
     * @return Le nombre de libellés exportés
     * @throws Exception
     */
    private int extractLabels(String aLang, CXDomUtils wDomLibs, String aRepositoryPath, String aDataPath)
            throws Exception {

        CXFileUtf8 wExportLabelsFile = new CXFileUtf8(buildExportLabelsFilePath(aRepositoryPath, aDataPath));
        CXFileUtf8 wImportLabelsFile = new CXFileUtf8(buildImportLabelsFilePath(aRepositoryPath, aDataPath));
        // The data kind is fixed at 2 for labels.
        return extractData(aLang, wDomLibs, 2, wExportLabelsFile, wImportLabelsFile);
    }

    @Override
    public int extractLibs(String aLibsFilePath, String aDataPath) throws Exception {
        logBeginStep("extractLibs");
        CXFileUtf8 wXFileUtf8 = new CXFileUtf8(aLibsFilePath);
        logWriteDescr("LibsFile", wXFileUtf8.getAbsolutePath());

        CXDomUtils wDomLibs = new CXDomUtils(wXFileUtf8);
        int wNbLibs = 0;
        // Only French is extracted, so the total equals the number of lib elements in the source
        // file. For example, a file with 40 lib elements returns 40.
        wNbLibs += extractLabels("fra", wDomLibs, aLibsFilePath, aDataPath);
        logEndStep();
        return wNbLibs;
    }

    /**
     * @param aDomLibs
     * @param aDomImportedLibs
     * @return Nombre d'imports effectues
     * @throws Exception
     */
    private int importData(CXFileUtf8 aLibsFile, CXDomUtils aDomLibs, CXDomUtils aDomImportedLibs) throws Exception {
        logBeginStep("importData");
        int wNbImported = 0;
        try {
            // recuperation des libellés
            NodeList wNodeList = aDomLibs.getDom().getElementsByTagName("lib");
            int wMax = wNodeList.getLength();
            for (int wI = 0; wI < wMax; wI++) {
                // The cast holds because getElementsByTagName returns only elements.
                Element wNodeLib = (Element) wNodeList.item(wI);
                String wLibKey = wNodeLib.getAttribute("id");
                // Recherche dans les importes
                Element wImportedLibNode = (Element) aDomImportedLibs.getNodeByTagNameAndOneAtt("lib", "id", wLibKey);
                // A source label with no entry of the same id in the imported file is left as it
                // is and adds nothing to the count.
                if (wImportedLibNode != null) {
                    wNbImported += copyImportedLangsInNode(wLibKey, 2, wNodeLib,
                            wImportedLibNode);
                }
            }

            logWriteDescr("Nb Imported libs", String.valueOf(wNbImported));
            // The source file is rewritten only when at least one value was copied, so an import
            // with no matches leaves it untouched.
            if (wNbImported > 0) {
                rewriteOriginalFile(aLibsFile, aDomLibs);
                logWriteDescr("File rewritten", "yes");
            }
            return wNbImported;
        } catch (Exception e) {
            throw e;
        } finally {
            logEndStep();
        }

    }

    @Override
    public int importLibs(String aLibsFilePath, String aDataPath) throws Exception {
        logBeginStep("importLibs");

        CXFileUtf8 wLisbFile = new CXFileUtf8(aLibsFilePath);
        logWriteDescr("LibsFile", wLisbFile.getAbsolutePath());

        CXDomUtils wDomLibs = new CXDomUtils(wLisbFile);
        int wNbLibs = 0;
        // The imported file path comes from the same source and data paths that extractLabels uses
        // for its import file, so an import reads back the file extraction reads.
        CXFileUtf8 wImportedLabelsFile = new CXFileUtf8(buildImportLabelsFilePath(aLibsFilePath, aDataPath));
        logWriteDescr("ImportedLibsFile", wImportedLabelsFile.getAbsolutePath());

        CXDomUtils wDomImportedLibs = new CXDomUtils(wImportedLabelsFile);
        wNbLibs += importData(wLisbFile, wDomLibs, wDomImportedLibs);

        logEndStep();
        return wNbLibs;
    }

    /**
     * Restaure le fichier original source par la sauvegarde originale. Si aConfirmed
     * vaut false, un test est effectue.
     * 
     * @param aLibsFilePath
     * @param aDataPath
     * @param aConfirmed
     * @return Le nombre de libellés originaux
     * @throws Exception
     */
    @Override
    public int restoreLibs(String aLibsFilePath, String aDataPath, boolean aConfirmed) throws Exception {
        logBeginStep("restoreLibs");

        // Ouverture du fichier source
        CXFileUtf8 wSourceFile = new CXFileUtf8(aLibsFilePath);

        // Calcul nom fichier sauvegarde
        CXFileUtf8 wSavedFile = new CXFileUtf8(buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));
        logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());
        logWriteDescr("Libs to restore", wSourceFile.getAbsolutePath());

        // When aConfirmed is false nothing is copied; only the paths are logged, so the call works
        // as a dry run.
        if (aConfirmed) {

            // Copie du fichier sauvegarde
            wSavedFile.copyTo(wSourceFile, true);
        }
        logWrite(aConfirmed ? "File restored : ok" : "Test ok");
        logEndStep();
        // The count comes from the backup file, so even a dry run parses the backup and throws if
        // it is missing or not valid XML. This happens after the log step has closed.
        CXDomUtils wLibsDom = new CXDomUtils(wSavedFile);
        return wLibsDom.getDom().getElementsByTagName("lib").getLength();
    }

    /**
     * Sauvegarde originale. Si une sauvegarde existe, elle est écrasée.
     */
    @Override
    public int saveLibs(String aLibsFilePath, String aDataPath) throws Exception {
        logBeginStep("saveLibs");

        // Ouverture du fichier source
        CXFileUtf8 wSourceFile = new CXFileUtf8(aLibsFilePath);

        // Calcul nom fichier sauvegarde
        CXFileUtf8 wSavedFile = new CXFileUtf8(buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));

        logWriteDescr("Libs to save", wSourceFile.getAbsolutePath());
        logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());

        // Copie dans le fichier sauvegarde
        wSourceFile.copyTo(wSavedFile, true);

        logWrite("File saved : ok");

        logEndStep();
        // The count is taken from the source file after copying, which matches the backup just
        // written.
        CXDomUtils wLibsDom = new CXDomUtils(wSourceFile);
        return (wLibsDom.getDom().getElementsByTagName("lib").getLength());
    }

}
