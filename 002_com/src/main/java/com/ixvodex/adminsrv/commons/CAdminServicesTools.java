/*
 * Moves the service labels and infos between a services-info XML file and separate per-kind lib
 * files. Extraction reads each serviceinfo, takes the text of its label or info child in one
 * language and stores it under a key such as "label.<id>". The key goes into an export DOM built
 * together with the existing import file, and that DOM is then written out. Import does the
 * reverse: it looks up each key among the import file's lib elements and copies its languages into
 * the service node. The source file is rewritten only when something was copied. Labels are
 * handled before infos in both directions. Save and restore copy the whole file to or from a saved
 * path.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CAdminServicesTools extends CAdminAbstractTools
{

	public static final String NODE_INFO = "info";

	public static final String NODE_LABEL = "label";
	
	public static final String NODE_SERVICEINFO = "serviceinfo";

	// ---------------------------------------------------------------------------
	public CAdminServicesTools(CAdminContext aContext, String aComponentId) throws Exception
	{
		super(aContext, aComponentId);
	}

	// ---------------------------------------------------------------------------
	// aDataKind : 1 = info, 2 = label
	private String buildKey(Element aNodeService, int aDataKind)
	{
		// Any kind other than 2 is treated as info. For kind 2 and id "foo" the key is
		// "label.foo"; for kind 1 it is "info.foo".
		StringBuilder wSB = new StringBuilder();
		wSB.append(aDataKind == 2 ? NODE_LABEL : NODE_INFO);
		wSB.append('.');

		wSB.append(aNodeService.getAttribute(CAdminServicesInfos.ATT_ID));

		return wSB.toString();
	}

	// ---------------------------------------------------------------------------
	private int extractData(String aLang, CXDomUtils aDomServicesInfos, int aDataKind, CXFileUtf8 aExportFile,
			CXFileUtf8 aImportFile) throws Exception
	{
		logBeginStep("extractData");

		logWriteDescr("ExportFile", aExportFile.getAbsolutePath());
		logWriteDescr("ImportFile", aImportFile.getAbsolutePath());

		try
		{
			// Charge le fichier d'import ou le construit
			CXDomUtils wDomImport = getLibsDom(aImportFile);

			// Création du Dom d'export
			CXDomUtils wDomExport = this.buildLibsDom();
			this.propagateMenLocId(wDomExport, wDomImport);

			// Répertorie les libellés des services
			NodeList wNodeList = aDomServicesInfos.getDom().getElementsByTagName(NODE_SERVICEINFO);

			// getElementsByTagName returns only elements. The count returned is the number of
			// serviceinfo elements, not the number of values actually stored.
			int wMax = wNodeList.getLength();
			for (int wI = 0; wI < wMax; wI++)
			{
				Node wNodeService = wNodeList.item(wI);
				if (wNodeService instanceof Element)
				{
					// Construit la clé d'accès au libellé
					String wLibKey = this.buildKey((Element) wNodeService, aDataKind);

					// Recherche la zone label ou info
					Element wNodeData = CXDomUtils.getFirstChildElmtByTag(wNodeService,
							aDataKind == 2 ? NODE_LABEL : NODE_INFO);

					// aLang names the child element that holds the text, for example "fra" under
					// <label>.
					Element wNodeFra = CXDomUtils.getFirstChildElmtByTag(wNodeData, aLang);

					String wLibData = CXDomUtils.getTextNode(wNodeFra);

					// Stock la clé dans l'arbre
					this.storeLib(wLibKey, wLibData, aLang, wDomExport, wDomImport);
				}
			}

			// Ecrit le nouveau fichier
			this.writeExportFile(aExportFile, wDomExport);

			return wMax;
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged. The finally block closes the export file and
			// ends the log step whether the extraction succeeds or fails.
			throw e;
		}
		finally
		{
			if (aExportFile != null)
				aExportFile.close();
			logEndStep();
		}
	}

	// ---------------------------------------------------------------------------
	private int extractInfos(String aLang, CXDomUtils aDomServicesInfos, String aXmlServicesInfosFilePath,
			String aDataPath) throws Exception
	{
		CXFileUtf8 wExportInfosFile = new CXFileUtf8(this.buildExportInfosFilePath(aXmlServicesInfosFilePath,
				aDataPath));
		CXFileUtf8 wImportInfosFile = new CXFileUtf8(this.buildImportInfosFilePath(aXmlServicesInfosFilePath,
				aDataPath));
		// Kind 1 selects the info nodes and the "info." keys.
		return this.extractData(aLang, aDomServicesInfos, 1, wExportInfosFile,
				wImportInfosFile);
	}

	// ---------------------------------------------------------------------------
	private int extractLabels(String aLang, CXDomUtils aDomServicesInfos, String aXmlServicesInfosFilePath,
			String aDataPath) throws Exception
	{
		CXFileUtf8 wExportLabelsFile = new CXFileUtf8(this.buildExportLabelsFilePath(aXmlServicesInfosFilePath,
				aDataPath));
		CXFileUtf8 wImportLabelsFile = new CXFileUtf8(this.buildImportLabelsFilePath(aXmlServicesInfosFilePath,
				aDataPath));
		// Kind 2 selects the label nodes and the "label." keys.
		return this.extractData(aLang, aDomServicesInfos, 2, wExportLabelsFile,
				wImportLabelsFile);
	}

	// ---------------------------------------------------------------------------
	@Override
	public int extractLibs(String aXmlServicesInfosFilePath, String aDataPath) throws Exception
	{
		logBeginStep("extractLibs");

		CXFileUtf8 wXFileUtf8 = new CXFileUtf8(aXmlServicesInfosFilePath);
		logWriteDescr("ServicesInfosFile", wXFileUtf8.getAbsolutePath());
		CXDomUtils wDomServicesInfos = new CXDomUtils(wXFileUtf8);

		// Both passes read the same unmodified services DOM. The total is therefore twice the
		// number of serviceinfo elements.
		int wNbLibs = this.extractLabels("fra", wDomServicesInfos, aXmlServicesInfosFilePath,
				aDataPath);
		wNbLibs += this.extractInfos("fra", wDomServicesInfos, aXmlServicesInfosFilePath, aDataPath);

		logEndStep();
		return wNbLibs;
	}

	// ---------------------------------------------------------------------------
	private int importData(CXFileUtf8 aXmlServicesInfosFile, int aDataKind, CXDomUtils aDomLibs,
			CXDomUtils aDomImportedLibs) throws Exception
	{
		logBeginStep("importData");

		int wNbImported = 0;
		try
		{
			// Importe les libellés des services
			NodeList wNodeList = aDomLibs.getDom().getElementsByTagName(NODE_SERVICEINFO);

			int wMax = wNodeList.getLength();
			for (int wI = 0; wI < wMax; wI++)
			{
				// The cast holds because getElementsByTagName returns only elements.
				Element wNodeService = (Element) wNodeList.item(wI);
				String wLibKey = this.buildKey(wNodeService, aDataKind);

				// Finds the <lib> whose id equals the key, such as "label.foo". Services with no
				// entry in the import file are skipped.
				Element wImportedLibNode = (Element) aDomImportedLibs.getNodeByTagNameAndOneAtt("lib",
						"id", wLibKey);

				if (wImportedLibNode != null)
				{
					Element wNodeLabelOrInfo = CXDomUtils.getFirstDescElmtByTag(wNodeService,
							aDataKind == 2 ? NODE_LABEL : NODE_INFO);
					// The count returned by the copy is added to the total. That total decides
					// whether the file is rewritten.
					wNbImported += copyImportedLangsInNode(wLibKey, 1, wNodeLabelOrInfo,
							wImportedLibNode);
				}
			}

			logWriteDescr("Nb Imported libs", String.valueOf(wNbImported));
			// Sauve en dom si modifié
			if (wNbImported > 0)
			{
				// The file is written only when at least one value was imported, so an import with
				// no matches leaves it untouched.
				this.rewriteOriginalFile(aXmlServicesInfosFile, aDomLibs);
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

	// ---------------------------------------------------------------------------
	private int importInfos(CXFileUtf8 aXmlServicesInfosFile, CXDomUtils aDomServicesInfos,
			String aXmlServicesInfosFilePath, String aDataPath) throws Exception
	{
		CXFileUtf8 wImportInfosFile = new CXFileUtf8(this.buildImportInfosFilePath(aXmlServicesInfosFilePath, aDataPath));

		logWriteDescr("ImportedInfosFile", wImportInfosFile.getAbsolutePath());

		return this.importData(aXmlServicesInfosFile, 1, aDomServicesInfos, new CXDomUtils(
				wImportInfosFile));
	}

	// ---------------------------------------------------------------------------
	private int importLabels(CXFileUtf8 aXmlServicesInfosFile, CXDomUtils aDomServicesInfos,
			String aXmlServicesInfosFilePath, String aDataPath) throws Exception
	{
		CXFileUtf8 wImportLabelsFile = new CXFileUtf8(this.buildImportLabelsFilePath(aXmlServicesInfosFilePath,
				aDataPath));

		logWriteDescr("ImportedLabelsFile", wImportLabelsFile.getAbsolutePath());

		return this.importData(aXmlServicesInfosFile, 2, aDomServicesInfos, new CXDomUtils(
				wImportLabelsFile));
	}

	// ---------------------------------------------------------------------------
	@Override
	public int importLibs(String aXmlServicesInfosFilePath, String aDataPath) throws Exception
	{
		logBeginStep("importLibs");

		CXFileUtf8 wXmlServicesInfosFile = new CXFileUtf8(aXmlServicesInfosFilePath);
		logWriteDescr("ServicesInfosFile", wXmlServicesInfosFile.getAbsolutePath());

		// The labels pass and the infos pass share this DOM. If the infos pass rewrites the file,
		// the write also includes labels copied in the first pass.
		CXDomUtils aDomServicesInfos = new CXDomUtils(wXmlServicesInfosFile);

		int wNbLibs = 0;

		wNbLibs += this.importLabels(wXmlServicesInfosFile, aDomServicesInfos, aXmlServicesInfosFilePath, aDataPath);

		wNbLibs += this.importInfos(wXmlServicesInfosFile, aDomServicesInfos, aXmlServicesInfosFilePath, aDataPath);

		logEndStep();
		return wNbLibs;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Restaure le fichier des labels s'ils sont précédemment sauvés
	 * 
	 * @param aLibsFilePath chemin du fichier destination à restorer
	 * @return nombre de libellés du fichier sauvé
	 * @throws Exception
	 */
	@Override
	public int restoreLibs(String aLibsFilePath, String aDataPath, boolean aConfirmed) throws Exception
	{
		logBeginStep("restoreLibs");

		CXFileUtf8 wSourceFile = new CXFileUtf8(aLibsFilePath);

		// The saved path is derived from the absolute source path and the data path, the same way
		// as in saveLibs, so restore reads what save wrote.
		CXFileUtf8 wSavedFile = new CXFileUtf8(super.buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));
		logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());

		logWriteDescr("Services to restore", wSourceFile.getAbsolutePath());

		// Without confirmation nothing is copied, and the call acts as a dry run that only logs
		// "Test ok".
		if (aConfirmed)
		{
			wSavedFile.copyTo(wSourceFile, true);
		}
		logWrite(aConfirmed ? "File restored : ok" : "Test ok");
		logEndStep();

		// The count is read from the saved file, so a dry run still reports how many "fra"
		// elements a restore would bring back.
		CAdminServicesInfos wServicesInfos = new CAdminServicesInfos(wSavedFile);

		return wServicesInfos.getNbLibs();
	}

	// ---------------------------------------------------------------------------
	@Override
	public int saveLibs(String aLibsFilePath, String aDataPath) throws Exception
	{
		logBeginStep("saveLibs");

		CXFileUtf8 wSourceFile = new CXFileUtf8(aLibsFilePath);
		CXFileUtf8 wSavedFile = new CXFileUtf8(super.buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));

		logWriteDescr("Services to save", wSourceFile.getAbsolutePath());
		logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());

		wSourceFile.copyTo(wSavedFile, true);
		logWrite("File saved : ok");
		logEndStep();

		// The count is read from the source file after it has been copied.
		CAdminServicesInfos wServicesInfos = new CAdminServicesInfos(wSourceFile);

		return wServicesInfos.getNbLibs();

	}

	// ---------------------------------------------------------------------------
}
