package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminAbstractTools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gestion des fichiers des Repository. <br>
 *           - Extraction et remontee des libelles et des aides.<br>
 *           - Lecture du fichier Excel pour l'integrer dans le Repository sous forme de DOM
 */
public class CAdminRepositoryTools extends CAdminAbstractTools
{
   private static final String CELL_NAME_TIMESTAMPREPO = "timestamprepository";
   private static final String CELL_NAME_VERS          = "installvers";
   private static final String CELL_NAME_VERSNUM       = "installversnum";
   private static final String CELL_NAME_VERSNAME      = "installversname";
   private static final String CELL_NAME_PATCH         = "installpatch";
   private static final String CELL_NAME_BRANCH        = "installbranch";

   private static Element addCategory(Element aRoot, String aName, CAdminRepositoryField aField, boolean aAddLabel,
         int aLevel) throws Exception
   {
      Element wCat;
      // Categories are matched by name ignoring case, so an existing category is reused even if
      // its case differs, and its level and label are kept as first created.
      wCat = CXDomUtils.getFirstChildElmtByTag(aRoot, "category");
      while (wCat != null && !wCat.getAttribute("name").equalsIgnoreCase(aName))
         wCat = CXDomUtils.getFirstSiblingElmtByTag(wCat, "category");
      // Label and info are only added when the category is created, so a comment field met after
      // the category exists adds nothing to it.
      if (wCat == null)
      {
         wCat = CXDomUtils.appendChildElmt(aRoot, "category");
         wCat.setAttribute("name", aName);
         wCat.setAttribute("level", Integer.toString(aLevel));
         if (aField.isComments() && aAddLabel)
         {
            aField.domAddLabel(wCat);
            aField.domAddInfo(wCat);
         }
      }
      return wCat;
   }

   /**
    * Initialisation
    * 
    * @param aContext
    *           the context
    */
   public CAdminRepositoryTools(CAdminContext aContext, String aComponentId) throws Exception
   {
      super(aContext, aComponentId);
   }

   /**
    * Ajoute un champ du repository dans l'arbre DOM
    * 
    * @param aFieldRoot
    *           le repository
    * @param aField
    *           le champ
    */
   void addFieldInDom(Element aFieldRoot, CAdminRepositoryField aField) throws Exception
   {
      // Fields marked as comments only create or label categories and are never added as fields
      // themselves.
      logBeginStep("addFieldInDom");
      logWrite(aField.toString());
      // Traitement du niveau 1
      Element wCat1 = addCategory(aFieldRoot, aField.getCategory1(), aField, aField.getCategory2() != null, 1);
      // Traitement du niveau 2
      if (aField.getCategory2().length() != 0)
      {
         // The second-level category is always created with its label, as a child of the
         // first-level one found or created above.
         Element wCat2 = addCategory(wCat1, aField.getCategory2(), aField, true, 2);
         if (!aField.isComments()) // Le champ n'est pas un commentaire
            aField.addToDom(wCat2);
      }
      // Niveau 1 uniquement
      else if (!aField.isComments()) // Le champ n'est pas un commentaire
         aField.addToDom(wCat1);
      logEndStep();
   }

   //
   // ////////////////////////////////////////////////
   // Methodes privees
   // ////////////////////////////////////////////////
   //

   /**
    * Construction du DOM a partir du fichier source<br>
    * Le fichier source au format Excel contient la liste des param (data).<br>
    * La structure est copiee dans ce document final.
    * 
    * @param aXlsSourceFile
    * @param aDataTypes
    * @return le DOM construit
    */
   private CXDomUtils buildDomFromXlsFile(String aXlsSourceFile, CXDomUtils aDataTypes) throws Exception
   {
      logBeginStep("buildDomFromXlsFile");
      // The workbook is read as a stream of records through the POI event API, so the sheet is
      // never loaded whole; the reader builds the DOM as records arrive.
      FileInputStream wFileInputStream = new FileInputStream(aXlsSourceFile);
      POIFSFileSystem wPoifs = new POIFSFileSystem(wFileInputStream);
      // "Workbook" is the name of the stream holding the sheet data inside the POIFS container of
      // an .xls file.
      InputStream wInputStream = wPoifs.createDocumentInputStream("Workbook");
      HSSFRequest wHssfReq = new HSSFRequest();
      HssfRepositoryReader wRepositoryReader = new HssfRepositoryReader(getContext(), this);
      wHssfReq.addListenerForAllRecords(wRepositoryReader);
      HSSFEventFactory wHssfFactory = new HSSFEventFactory();
      wHssfFactory.processEvents(wHssfReq, wInputStream);
      // The streams are closed only on success; an exception from processEvents leaves the file
      // open.
      wFileInputStream.close();
      wInputStream.close();
      logEndStep();
      return wRepositoryReader.getDom();
   }

   /**
    * Constructs a new repository loaded with the data contained in the source file given in parameter
    * 
    * @param aSourceFile
    * @param aDataTypes
    * @param aBuildNum
    * @return the new CAdminRepository instance
    */
   private CAdminRepository buildRepFromXlsFile(String aSourceFile, CXDomUtils aDataTypes, String aBuildNum)
                                                                                                           throws Exception
   {
      logBeginStep("buildRepFromXlsFile");
      // Mise a jour du nom du fichier source
      String wXlsSourceFile = aSourceFile.replaceFirst("\\.txt", ".xls");
      logWriteDescr("XlsSourceFile", wXlsSourceFile);
      logWriteDescr("build", aBuildNum);
      // Construction du DOM
      CXDomUtils wDom = buildDomFromXlsFile(wXlsSourceFile, aDataTypes);
      // Lecture des informations et complement du DOM
      wDom.getRootElmt().setAttribute("build", aBuildNum);
      // Fusion avec les datatypes
      CXDomUtils.attachElement(aDataTypes.getRootElmt(), wDom.getRootElmt());
      // Chargement du repository dans le DOM
      CAdminRepository wAdminRepository = new CAdminRepository(getContext(), wDom);
      //
      logEndStep();
      return wAdminRepository;
   }

   public CAdminRepository createRepository(String aSourceFile, String aXmlRepFilePath, CXDomUtils aDataTypes,
         String aBuildNum) throws Exception
   {
      logBeginStep("createRepository");
      logWriteDescr("XmlRepFilePath", aXmlRepFilePath);
      CAdminRepository wAdminRepository = buildRepFromXlsFile(aSourceFile, aDataTypes, aBuildNum);
      // The repository is saved to the XML path only after it is fully built from the workbook.
      wAdminRepository.save(aXmlRepFilePath);
      logEndStep();
      return wAdminRepository;
   }

   /**
    * Extraction des libelles ou des infos du repository pour une langue donnee.
    * 
    * @param aLang
    *           specifie en minuscule
    * @param aAdminRepository
    *           le repository
    * @param aDataKind
    *           le type de donnees <br>
    *           2 : labels <br>
    *           1 : infos
    * @param aImportFile
    *           le fichier contenant les informations importees
    * @param aExportFile
    *           le fichier contenant les informations a exporter
    * @return le nombre de libelles ou d'infos extraites
    */
   private int extractData(String aLang,
                           CAdminRepository aAdminRepository,
                           int aDataKind,
                           CXFileUtf8 aExportFile,
                           CXFileUtf8 aImportFile)
   throws Exception
   {
      logBeginStep("extractData");
      logWriteDescr("ExportFile", aExportFile.getAbsolutePath());
      logWriteDescr("ImportFile", aImportFile.getAbsolutePath());
      try
      {
         // Chargement des donnees deja traduites (si le fichier pre-existe).
         CXDomUtils wDomImport = getLibsDom(aImportFile);
         // Construction de l'arbre de sortie avec celles du workspace ou celles traduites
         CXDomUtils wDomExport = buildLibsDom();
         // Chargement des localisation de l'arbre exporte avec l'arbre importe
         propagateMenLocId(wDomExport, wDomImport);
         // Stockage de chaque donnee
         int wNbLibs = 0;
         // The field map is a TreeMap, so fields are stored in key order and the export file keeps
         // a stable order from run to run.
         TreeMap<String, CAdminRepositoryField> wFields = aAdminRepository.getFieldsList();
         Iterator<Map.Entry<String, CAdminRepositoryField>> wIt1 = wFields.entrySet().iterator();
         while (wIt1.hasNext())
         {
            Map.Entry<String, CAdminRepositoryField> wEnt = wIt1.next();
            CAdminRepositoryField wFld = wEnt.getValue();
            // Keys are lowercased, so two fields whose full names differ only in case map to the
            // same key.
            String wLibKey = wFld.getFullName().toLowerCase();
            String wLibData = aDataKind == 2 ? wFld.getLabel(aLang)
                                             : wFld.getInfo(aLang);
            // A missing label or info is stored as an empty string, so every field still gets an
            // entry and is counted.
            if (wLibData == null)
               wLibData = "";
            storeLib(wLibKey, wLibData, aLang, wDomExport, wDomImport);
            wNbLibs++;
         }
         // Metre a jour le fichier
         writeExportFile(aExportFile, wDomExport);
         //
         return wNbLibs;
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         // The export file is closed in every case, after being written on success.
         if (aExportFile != null)
            aExportFile.close();
         logEndStep();
      }
   }

   /**
    * @param aRepositoryPath
    * @param aDataPath
    * @return le nombre d'infos extraites
    */
   private int extractInfos(String aLang, CAdminRepository aAdminRepository, String aRepositoryPath, String aDataPath)
                                                                                                                      throws Exception
   {
      // Chemins des fichiers
      CXFileUtf8 wExportInfosFile = new CXFileUtf8(buildExportInfosFilePath(aRepositoryPath, aDataPath));
      // Infos use data kind 1 in extractData and importData; labels use 2.
      CXFileUtf8 wImportInfosFile = new CXFileUtf8(buildImportInfosFilePath(aRepositoryPath, aDataPath));
      // Extraction des donnees
      return extractData(aLang, aAdminRepository, 1, wExportInfosFile,
            wImportInfosFile);
   }

   /**
    * Extrait les libelles pour le languages specifie.
    * 
    * @param aXmlRepositoryFilePath
    * @param aDataPath
    *           ie D:\Dev\PCS\Processus\dist\v31\res\lang"
    * @return le nombre de libelles extraits
    */
   private int extractLabels(String aLang, CAdminRepository aAdminRepository, String aXmlRepositoryFilePath,
         String aDataPath) throws Exception
   {
      // Chemins des fichiers
      CXFileUtf8 wExportLabelsFile = new CXFileUtf8(buildExportLabelsFilePath(aXmlRepositoryFilePath, aDataPath));
      CXFileUtf8 wImportLabelsFile = new CXFileUtf8(buildImportLabelsFilePath(aXmlRepositoryFilePath, aDataPath));
      // Extraction des donnees
      return extractData(aLang, aAdminRepository, 2, wExportLabelsFile,
            wImportLabelsFile);
   }

   /**
    * Extraction des libelles et des aides en Francais
    * 
    * @param aXmlRepositoryFilePath
    *           le chemin absolu du fichier Repository XML
    * @param aDataPath
    *           le chemin des fihciers libelles
    * @return le nombre de libelles et infos extraites
    */
   @Override
   public int extractLibs(String aXmlRepositoryFilePath, String aDataPath) throws Exception
   {
      logBeginStep("extractLibs");
      // Fichier Repository
      CXFileUtf8 wXFileUtf8 = new CXFileUtf8(aXmlRepositoryFilePath);
      logWriteDescr("RepositoryFile", wXFileUtf8.getAbsolutePath());
      // Instance du Repository
      CAdminRepository wAdminRepository = new CAdminRepository(getContext(), wXFileUtf8);
      //
      int wNbLibs = extractLabels("fra", wAdminRepository, aXmlRepositoryFilePath, aDataPath);
      // The total is labels plus infos, so a repository with n fields returns 2n.
      wNbLibs += extractInfos("fra", wAdminRepository, aXmlRepositoryFilePath, aDataPath);
      logEndStep();
      return wNbLibs;
   }

   /**
    * Importation du fichier contenant les libelles traduits
    * 
    * @param aXmlServicesInfosFile
    * @param aDataKind
    *           le type de donnees <br>
    *           2 : labels <br>
    *           1 : infos
    * @param aDomRepository
    * @param aDomImportedLibs
    * @return le nombre d'infos importees
    */
   private int importData(CXFileUtf8 aXmlServicesInfosFile,
                          int aDataKind,
                          CXDomUtils aDomRepository,
                          CXDomUtils aDomImportedLibs)
   throws Exception
   {
      logBeginStep("importData");
      int wNbImported = 0;
      try
      {
         // Parcourir la liste des champs: the key of a field is the one extractData gives it
         NodeList wNodeList = aDomRepository.getDom().getElementsByTagName(CAdminRepositoryField.TAG_FIELD);
         int wMax = wNodeList.getLength();
         for (int wI = 0; wI < wMax; wI++)
         {
            // Info traitee
            Element wNodeParam = (Element) wNodeList.item(wI);
            String wLibKey = new CAdminRepositoryField(getContext(), wNodeParam, null).getFullName().toLowerCase();
            // Recherche dans les infos importees
            Element wImportedLibNode = (Element) aDomImportedLibs.getNodeByTagNameAndOneAtt("lib", "id", wLibKey);
            if (wImportedLibNode != null)
            {
               // Data kind 2 targets the first "labels" descendant of the field; any other value
               // targets "infos".
               Element wNodeLabelOrInfo = CXDomUtils.getFirstDescElmtByTag(
                     wNodeParam,
                     aDataKind == 2 ? CAdminRepositoryField.TAG_LABELS
                                    : CAdminRepositoryField.TAG_INFOS);
               wNbImported += copyImportedLangsInNode(wLibKey, 1,
                     wNodeLabelOrInfo, wImportedLibNode);
            }
         }
         logWriteDescr("Nb Imported libs", String.valueOf(wNbImported));
         // The repository file is rewritten only when at least one value was imported, so a run
         // with nothing to import leaves it untouched.
         if (wNbImported > 0)
         {
            // Rewrite fichier
            rewriteOriginalFile(aXmlServicesInfosFile, aDomRepository);
            logWriteDescr("File rewritten", "yes");
         }
         return wNbImported;
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         logEndStep();
      }
   }

   /**
    * Import des infos a partir du fichier des infos importees
    * 
    * @param wVersionsServicesFile
    * @param aDomRepositoryFile
    * @param aXmlRepositoryFilePath
    * @param aDataPath
    * @return le nombre d'infos importees
    */
   private int importInfos(CXFileUtf8 wVersionsServicesFile,
                           CXDomUtils aDomRepositoryFile,
                           String aXmlRepositoryFilePath,
                           String aDataPath)
   throws Exception
   {
      CXFileUtf8 wImportInfosFile = new CXFileUtf8(buildImportInfosFilePath(aXmlRepositoryFilePath, aDataPath));
      logWriteDescr("ImportedInfosFile", wImportInfosFile.getAbsolutePath());
      return importData(wVersionsServicesFile, 1, aDomRepositoryFile,
                        new CXDomUtils(wImportInfosFile));
   }

   /**
    * Import des libelles
    * 
    * @param aXmlServicesInfosFile
    * @param aDomRepositoryFile
    * @param aXmlRepositoryFilePath
    *           : chemin du fichier Repository
    * @param aDataPath
    *           (res/lang) ou doit se trouver le fichier a importer
    * @return le nombre de libelles importes
    */
   private int importLabels(CXFileUtf8 aXmlServicesInfosFile,
                            CXDomUtils aDomRepositoryFile,
                            String aXmlRepositoryFilePath,
                            String aDataPath)
   throws Exception
   {
      CXFileUtf8 wImportLabelsFile = new CXFileUtf8(buildImportLabelsFilePath(aXmlRepositoryFilePath, aDataPath));
      logWriteDescr("ImportedLabelsFile", wImportLabelsFile.getAbsolutePath());
      return importData(aXmlServicesInfosFile, 2, aDomRepositoryFile,
                        new CXDomUtils(wImportLabelsFile));
   }

   /**
    * Importation des libelles et des infos a partir des fichiers importes.
    * 
    * @param aXmlRepositoryFilePath
    *           le chemin absolu du fichier Repository XML
    * @param aDataPath
    *           le chemin des fichiers libelles exportes
    */
   @Override
   public int importLibs(String aXmlRepositoryFilePath, String aDataPath) throws Exception
   {
      logBeginStep("importLibs");
      // Fichier Repository
      CXFileUtf8 wRepositoryFile = new CXFileUtf8(aXmlRepositoryFilePath);
      logWriteDescr("RepositoryFile", wRepositoryFile.getAbsolutePath());
      // DOM du fichier Repository
      CXDomUtils wDomRepository = new CXDomUtils(wRepositoryFile);
      int wNbLibs = 0;
      // Labels and infos are both imported into the same repository DOM; each import that changes
      // something rewrites the whole file, so the info pass writes the labels too.
      wNbLibs += importLabels(wRepositoryFile, wDomRepository, aXmlRepositoryFilePath, aDataPath);
      wNbLibs += importInfos(wRepositoryFile, wDomRepository, aXmlRepositoryFilePath, aDataPath);
      logEndStep();
      return wNbLibs;
   }

   /**
    * Restaure le fichier des libelles (repository) a partir d'une sauvegarde
    * 
    * @param aXmlRepFilePath
    *           le chemin du fichier Repository
    * @param aDataPath
    *           le repertoire du fichier sauvegarde
    * @param aConfirmed
    *           valide ou non l'operation
    * @return le nombre de libelles traites
    */
   @Override
   public int restoreLibs(String aXmlRepFilePath, String aDataPath, boolean aConfirmed) throws Exception
   {
      logBeginStep("restoreLibs");
      CXFileUtf8 wSourceFile = new CXFileUtf8(aXmlRepFilePath);
      CXFileUtf8 wSavedFile = new CXFileUtf8(buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));
      logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());
      logWriteDescr("Repository to restore", wSourceFile.getAbsolutePath());
      // Copie du fichier sauvegarde vers le fichier destination
      if (aConfirmed)
         wSavedFile.copyTo(wSourceFile, true);
      logWrite(aConfirmed ? "File restored : ok" : "Test ok");
      logEndStep();
      // Rechargement
      CAdminRepository wAdminRepository = new CAdminRepository(getContext(), wSavedFile);
      return wAdminRepository.getNbLibs();
   }

   /**
    * Sauvegarde le fichier des libelles (repository).
    * 
    * @param aXmlRepFilePath
    *           le chemin du fichier repository
    * @param aDataPath
    *           le repertoire de sauvegarde
    * @return le nombre de libelles sauves
    */
   @Override
   public int saveLibs(String aXmlRepFilePath, String aDataPath) throws Exception
   {
      logBeginStep("saveLibs");
      // Recuperation des chemins
      CXFileUtf8 wSourceFile = new CXFileUtf8(aXmlRepFilePath);
      CXFileUtf8 wSavedFile = new CXFileUtf8(buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));
      logWriteDescr("Repository to save", wSourceFile.getAbsolutePath());
      logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());
      // Copie du fichier
      wSourceFile.copyTo(wSavedFile, true);
      logWrite("File saved : ok");
      logEndStep();
      // Rechargement
      CAdminRepository wAdminRepository = new CAdminRepository(getContext(), wSourceFile);
      return wAdminRepository.getNbLibs();
   }

   /**
    * Mise en place de l'information de version d'installation dans les cellules nommees du classeur.
    * 
    * @param aXlsSourceFile
    * @param aRepositoryVersion
    */
   public void setInstallInfos(String aXlsSourceFile, CAdminRepositoryVersion aRepositoryVersion) throws Exception
   {
      logBeginStep("setInstallInfos");
      logWriteDescr("readXls", aXlsSourceFile);
      // The branch is not part of isOK, so a version without a branch can still be written.
      if (!aRepositoryVersion.isOK())
         throw new CException("The Repository Version instance is not OK. ( %s )", aRepositoryVersion.toStringDescr());
      FileInputStream wFileInputStream = new FileInputStream(aXlsSourceFile);
      // The whole workbook is loaded and the input closed before writing back, as the same file is
      // then overwritten.
      HSSFWorkbook wWB = new HSSFWorkbook(wFileInputStream);
      wFileInputStream.close();
      // Modification des valeurs du classeur
      setCellvalue(wWB, CELL_NAME_VERS, aRepositoryVersion.getVers());
      setCellvalue(wWB, CELL_NAME_PATCH, aRepositoryVersion.getPatch());
      setCellvalue(wWB, CELL_NAME_BRANCH, aRepositoryVersion.getBranch());
      setCellvalue(wWB, CELL_NAME_VERSNUM, aRepositoryVersion.getVersnum());
      setCellvalue(wWB, CELL_NAME_VERSNAME, aRepositoryVersion.getVersname());
      setCellvalue(wWB, CELL_NAME_TIMESTAMPREPO, CStringFacilities.getTimeStringFormated("yyyy-MM-dd HH:mm:ss"));
      //
      FileOutputStream wFileOutnputStream = new FileOutputStream(aXlsSourceFile);
      logWriteDescr("writeXls", aXlsSourceFile);
      wWB.write(wFileOutnputStream);
      wFileOutnputStream.close();
      logEndStep();
   }

   /**
    * Mise en place d'une valeur dans une cellule nommee d'un classeur
    * 
    * @param aWB
    * @param aCellName
    *           : nom de la cellule nommee
    * @param aValue
    *           : valeur de la cellule
    */
   private void setCellvalue(HSSFWorkbook aWB, String aCellName, String aValue)
   {
      logBeginStep("setCellvalue");
      logWriteDescr("CellName", aCellName);
      logWriteDescr("NewValue", aValue);
      // Recuperation de la feuille
      int wNameIdx = aWB.getNameIndex(aCellName);
      HSSFName wName = aWB.getNameAt(wNameIdx);
      logWriteDescr("CellRef", wName.getRefersToFormula());
      CellReference wCellRef = new CellReference(wName.getRefersToFormula());
      HSSFSheet wSH = aWB.getSheet(wCellRef.getSheetName());
      // Recuperation de la cellule
      HSSFRow wRow = wSH.getRow(wCellRef.getRow());
      HSSFCell wCell = wRow.getCell(wCellRef.getCol());
      logWriteDescr("OldValue", wCell.getStringCellValue());
      // Modification de la cellule
      wCell.setCellValue(aValue);
      logEndStep();
   }
}
