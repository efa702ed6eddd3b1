package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminAbstractTools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Extraction, import, sauvegarde et restauration des libellés des options des types de données du repository
 */

public class CAdminRepositoryDataTypeTools extends CAdminAbstractTools
{
    public static final String NODE_DATATYPE = "datatype";
    public static final String NODE_OPTION = "option";
    public static final String ATTR_VALUE = "value";

    public CAdminRepositoryDataTypeTools( CAdminContext aContext, 
                                          String aComponentId) throws Exception
    {
        super( aContext, aComponentId);
    }

    /** Construit une clé de bibliothèque
     * @param aNodeDataType nœud datatype
     * @param aNodeOption nœud option
     * @return clé de la forme option.&lt;id du datatype&gt;.&lt;valeur de l'option&gt;
     */
    private String buildKey(Element aNodeDataType, Element aNodeOption) 
    {
        StringBuilder wSB = new StringBuilder();
        wSB.append( NODE_OPTION);
        wSB.append( '.');
        wSB.append( aNodeDataType.getAttribute( "id"));
        wSB.append( '.');
        wSB.append( aNodeOption.getAttribute( ATTR_VALUE));
        return wSB.toString();
    }

    /**
     * Extrait les données : effectue l'extraction et la stocke dans le fichier d'export lib
     * @param    aLang     la langue
     * @param    aRepositoryDataTypes le repository des types de données
     * @param    aDataKind le type de données extraites
     * @param    aExportFile le fichier export à écrire
     * @param    aImportFile le fichier import précédemment importé
     * @return int le nombre de labels extraits
     * @throws Exception si l'extraction est impossible
     */
    private int extractData( String aLang,
    		                 CAdminRepositoryDataTypes aRepositoryDataTypes,
    		                 int aDataKind,
                             CXFileUtf8 aExportFile,
                             CXFileUtf8 aImportFile) throws Exception
    {
        logBeginStep( "extractData");
        logWriteDescr( "ExportFile", aExportFile.getAbsolutePath());
        logWriteDescr( "ImportFile", aImportFile.getAbsolutePath());
        try
        {
            // 1. Obtenir le fichier lib importé au format Dom
            CXDomUtils wDomImport = getLibsDom( aImportFile);
            // 2. Construire un DOM vide pour le fichier des libs extraits
            CXDomUtils wDomExport = buildLibsDom();
            // 3. Reprendre l'identifiant du libellé s'il a été initialisé lors de l'import
            propagateMenLocId( wDomExport, wDomImport);

            CXDomUtils wDomService = aRepositoryDataTypes.getDom();
            int wNbLibs = 0;
            String wLibKey, wLibData; 
            Element wNodeDataType, wNodeOption, wNodefra;
            Node wNodeOptionList, wNodeDataTypeList;
            NodeList wNodesOptionList, wNodesDataTypeList; 
            
            wNodesDataTypeList = wDomService.getDom().getElementsByTagName(NODE_DATATYPE);
            for (int wI = 0, wMaxI = wNodesDataTypeList.getLength(); wI < wMaxI; wI++) 
            {
                wNodeDataTypeList = wNodesDataTypeList.item(wI);
                if (wNodeDataTypeList instanceof Element) 
                {
                    wNodeDataType = (Element) wNodeDataTypeList;

                    // getElementsByTagName searches all descendants, so options nested at any
                    // depth under this datatype are counted, and a datatype nested in another is
                    // visited again through the outer list.
                    wNodesOptionList = wNodeDataType.getElementsByTagName(NODE_OPTION);
                    for (int wJ = 0, wMaxJ = wNodesOptionList.getLength(); wJ < wMaxJ; wJ++) 
                    {
                        wNodeOptionList = wNodesOptionList.item(wJ);
                        if (wNodeOptionList instanceof Element) 
                        {
                            wNodeOption = (Element) wNodeOptionList;
                            // Key is "option.<datatype id>.<option value>"; extraction and import
                            // must build it identically or imported labels never match. A missing
                            // attribute gives an empty segment, so two options without a value in
                            // one datatype share a key.
                            wLibKey = buildKey( wNodeDataType, wNodeOption); 
                            // If the option has no child for the language, the label text comes
                            // from a null element; what getTextNode returns then decides whether
                            // an empty label is stored.
                            wNodefra = CXDomUtils.getFirstChildElmtByTag( wNodeOption, aLang);
                            wLibData = CXDomUtils.getTextNode( wNodefra);
                            storeLib( wLibKey, wLibData, aLang, wDomExport, wDomImport);
                            // Counts every option visited, including duplicate keys and options
                            // with no text, so the total can exceed the number of distinct labels
                            // stored.
                            wNbLibs++;
                        }
                    }
                }
            }
            writeExportFile( aExportFile, wDomExport);
            return( wNbLibs);
        } catch( Exception e) 
        {
           throw( e);
        } 
        finally
        {
            // The export file is closed even on failure, while the import file is only read and
            // left to getLibsDom.
            if( aExportFile != null) aExportFile.close();
            logEndStep();
        }
    }

    /**
     * Extrait les bibliothèques : effectue l'extraction et la stocke dans le fichier d'export des labels
     * @param aXmlRepositoryDataTypesFilePath chemin du fichier xml des types de données
     * @param aDataPath chemin des données
     * @return nombre de labels extraits
     * @throws Exception si l'extraction est impossible
     */
    @Override
    public int extractLibs( String aXmlRepositoryDataTypesFilePath,
                            String aDataPath) throws Exception
    {
        logBeginStep( "extractLibs");
        CXFileUtf8 wXFileUtf8 = new CXFileUtf8( aXmlRepositoryDataTypesFilePath);
        logWriteDescr( "RepositoryDataTypesFile", wXFileUtf8.getAbsolutePath());
        CAdminRepositoryDataTypes wRepositoryDataTypes = new CAdminRepositoryDataTypes( wXFileUtf8);
        
        // Extraction always reads the French child of each option as source text, matching the
        // "fra" tags counted by getNbLibs.
        String wLang = "fra";
        int wNbLibs = extractOptions( wLang, wRepositoryDataTypes, aXmlRepositoryDataTypesFilePath, aDataPath); 
        
        logEndStep();
        return( wNbLibs);
    }

    private int extractOptions( String aLang, 
                                 CAdminRepositoryDataTypes aRepositoryDataTypes, 
                                 String aXmlRepositoryDataTypesFilePath, 
                                 String aDataPath) throws Exception
    {
        CXFileUtf8 wExportLabelsFile = new CXFileUtf8( buildExportLabelsFilePath( aXmlRepositoryDataTypesFilePath, aDataPath));
        CXFileUtf8 wImportLabelsFile = new CXFileUtf8( buildImportLabelsFilePath( aXmlRepositoryDataTypesFilePath, aDataPath));
        // The data kind passed here is a fixed value and is not used by extractData.
        return( extractData( aLang, aRepositoryDataTypes, 2, wExportLabelsFile, wImportLabelsFile));
    }

    /**
     * Importe les saisies versées dans les données à traduire en modifiant la source
     * @param    aLibsFile le fichier source à réécrire
     * @param    aDomDataTypes le document source où intégrer les libellés importés
     * @param    aDomImportedLibs le document dom des libellés importés
     * @return   nombre de valeurs importées (LANGs)
     * @throws   Exception si l'import est impossible
     */
    private int importData( CXFileUtf8 aLibsFile,
    	                    CXDomUtils aDomDataTypes, 
    	                    CXDomUtils aDomImportedLibs) throws Exception 
    {
        logBeginStep( "importData");
        int wNbImported = 0;
        
        String wLibKey = null; 
        try
        {
            NodeList wNodesDataTypeList = aDomDataTypes.getDom().getElementsByTagName( NODE_DATATYPE);
            
            for (int wI = 0, wMaxI = wNodesDataTypeList.getLength(); wI < wMaxI; wI++)
            {
                Node wNodeDataType = wNodesDataTypeList.item( wI);
                // Unlike extraction, nodes are cast to Element without a check; this holds because
                // getElementsByTagName only returns elements.
                NodeList wNodesOptionList = ((Element) wNodeDataType).getElementsByTagName( NODE_OPTION);
                for (int wJ = 0, wMaxJ = wNodesOptionList.getLength(); wJ < wMaxJ; wJ++)
                {
                    Node wNodeOption = wNodesOptionList.item( wJ);
                    wLibKey = buildKey( (Element) wNodeDataType, (Element) wNodeOption);

                    // recherche de la bibliothèque
                    Element wImportedLibNode = (Element) aDomImportedLibs.getNodeByTagNameAndOneAtt( "lib", "id", wLibKey);
                    if( wImportedLibNode != null)
                    {
                        wNbImported += copyImportedLangsInNode( wLibKey, 1, (Element) wNodeOption, wImportedLibNode);
                    }
                }
            }
            logWriteDescr( "Nb Imported libs", String.valueOf( wNbImported));
            // The source is rewritten only when at least one language value was copied, so an
            // import with no matches leaves the file untouched.
            if( wNbImported > 0)
            {
                // The original file is overwritten in place; saveLibs should have produced a
                // backup first so restoreLibs can undo it.
                rewriteOriginalFile( aLibsFile, aDomDataTypes);
                logWriteDescr( "File rewritten", "yes");
            }
            return( wNbImported);

        } 
        catch( Exception e) 
        {
           throw( e);
        } 
        finally
        {
            logEndStep();
        }
    }

    /**
     * Importe les libs : réintègre les options traduites dans le fichier des types de données
     * @param aXmlRepositoryDataTypesFilePath chemin du fichier xml des types de données
     * @param aDataPath chemin des données
     * @return nombre de labels importés
     * @throws Exception si l'import est impossible
     */
    @Override
    public int importLibs( String aXmlRepositoryDataTypesFilePath,
                           String aDataPath) throws Exception
    {
        logBeginStep( "importLibs");
        CXFileUtf8 wRepositoryDataTypesFile = new CXFileUtf8( aXmlRepositoryDataTypesFilePath);
        logWriteDescr( "RepositoryDataTypesFile", wRepositoryDataTypesFile.getAbsolutePath());
        CXDomUtils wDomLibs = new CXDomUtils( wRepositoryDataTypesFile);

        int wNbLibs = 0;

        // importer les options to translate
        CXFileUtf8 wImportOptionsFile = new CXFileUtf8( buildImportLabelsFilePath(aXmlRepositoryDataTypesFilePath, aDataPath));
        logWriteDescr( "ImportedOptionsFile", wImportOptionsFile.getAbsolutePath());
        CXDomUtils wDomImportedLibs = new CXDomUtils( wImportOptionsFile);
        // The repository file is parsed once here and the same DOM is modified by importData and
        // then written back.
        wNbLibs += importData( wRepositoryDataTypesFile, wDomLibs, wDomImportedLibs);

        logEndStep();
        return( wNbLibs);
    }

    /**
     * Restaure les données : remplace la source par le fichier de sauvegarde
     * @param    aXmlRepositoryDataTypesFilePath chemin du fichier xml des types de données
     * @param    aDataPath chemin des données
     * @param    aConfirmed confirmation de la restauration
     * @return   le nombre de labels du fichier de sauvegarde
     * @throws   Exception si la restauration est impossible
     */
    @Override
    public int restoreLibs( String aXmlRepositoryDataTypesFilePath,
                            String aDataPath, 
                            boolean aConfirmed) throws Exception
    {
        logBeginStep( "restoreLibs");
        CXFileUtf8 wSourceFile = new CXFileUtf8( aXmlRepositoryDataTypesFilePath);
        CXFileUtf8 wSavedFile = new CXFileUtf8( buildSavedFilePath( wSourceFile.getAbsolutePath(), aDataPath));
        logWriteDescr( "SavedFilePath", wSavedFile.getAbsolutePath());
        logWriteDescr( "RepositoryDataTypes to restore", wSourceFile.getAbsolutePath());
        
        // Without confirmation this is a dry run: paths are logged but nothing is copied.
        if( aConfirmed) wSavedFile.copyTo( wSourceFile, true);
        logWrite(( aConfirmed)? "File restored : ok" : "Test ok");
                 
        logEndStep();

        // The count comes from the backup file, so it is the number of labels restored, or that
        // would be restored in a dry run.
        CAdminRepositoryDataTypes wRepositoryDataTypes = new CAdminRepositoryDataTypes( wSavedFile);
        return( wRepositoryDataTypes.getNbLibs());
    }

    /**
     * Sauvegarde le fichier des types de données vers le répertoire de sauvegarde
     * @param    aXmlRepositoryDataTypesFilePath chemin du fichier xml des types de données
     * @param    aDataPath chemin des données
     * @return   nombre de labels sauvegardés
     * @throws   Exception si l'écriture du fichier est impossible
     */
    @Override
    public int saveLibs( String aXmlRepositoryDataTypesFilePath,
                         String aDataPath) throws Exception
    { 
        logBeginStep( "saveLibs");
        CXFileUtf8 wSourceFile = new CXFileUtf8( aXmlRepositoryDataTypesFilePath);
        CXFileUtf8 wSavedFile = new CXFileUtf8( buildSavedFilePath( wSourceFile.getAbsolutePath(), aDataPath));
        logWriteDescr( "RepositoryDataTypes to save", wSourceFile.getAbsolutePath());
        logWriteDescr( "SavedFilePath", wSavedFile.getAbsolutePath());
        
        // The second argument of true replaces any previous backup, so only the latest save can be
        // restored.
        wSourceFile.copyTo( wSavedFile, true);
        logWrite( "File saved : ok");
        logEndStep();
        
        // Counts labels in the source after copying, which equals the count in the backup just
        // written.
        CAdminRepositoryDataTypes wRepositoryDataTypes = new CAdminRepositoryDataTypes( wSourceFile);
        return( wRepositoryDataTypes.getNbLibs());
    }

}
