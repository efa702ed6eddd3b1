/*
 * Moves translated labels between a resource properties file and XML label files, and keeps a
 * backup copy of that resource file. Extraction reads every key of the French resources and writes
 * an export XML document, with the existing import document consulted for each label. Import reads
 * the language list from the import document's root and patches each language's resource file line
 * by line, rewriting it only when a label changed. Save copies the default resource file to a path
 * under the data directory, and restore copies it back. Each public operation brackets its work
 * with logBeginStep and logEndStep.
 */
package com.ixvodex.adminsrv.resources;

import com.ixvodex.adminsrv.commons.CAdminAbstractTools;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileProperties;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Classe utilitaire de gestion des librairies d'un module.
 * 
 */
public class CAdminResourcesTools extends CAdminAbstractTools {

	static final String DELIM_CR="\n";
	/**
	 * Regex form of the newline, passed to String.split; lines are joined again with the literal
	 * '\n' in storeResourceLine.
	 */
	static final String REGEX_DELIM_CR="\\n";
	
	/**
	 * Classe utilitaire de gestion des libellés (traduction) des modules.
	 * 
	 * @param aContext
	 *           context de l'application utilisatrice
	 * @param aComponentId
	 *           identification du composant (module de rattachement)
	 * @throws Exception
	 */
	public CAdminResourcesTools(CAdminContext aContext, String aComponentId) throws Exception {
		super(aContext, aComponentId);
	}

	/* ----------------------------------------------------------------------
	 * Extraction
	 * ----------------------------------------------------------------------
	 */
	private int extractData(String aLang, CResources aResources, 
			int aDataKind, CXFileUtf8 aExportFile, CXFileUtf8 aImportFile) throws Exception {

		// The matching logEndStep is in the finally block, so this step is closed even when
		// extraction throws.
		logBeginStep("extractData");
		logWriteDescr("ExportFile", aExportFile.getAbsolutePath());
		logWriteDescr("ImportFile", aImportFile.getAbsolutePath());

		try {
			// The import document is loaded before any label is stored so that storeLib can
			// consult translations already received for each key.
			CXDomUtils wDomImport = getLibsDom(aImportFile);

			CXDomUtils wDomExport = buildLibsDom();
			
			// Reprendre les localisation des menus ...
			propagateMenLocId(wDomExport, wDomImport);

			/* ---------------------------------------------------
			 *  lecture des libellés et construction of fichier xml
			 * ---------------------------------------------------
			 */
			int wNbLibs=0;
			String wLibKey;
			String wLibData;
			Enumeration<String> wKeys = aResources.getKeys();
			while(wKeys.hasMoreElements()) {
				wLibKey=wKeys.nextElement();
				wLibData=aResources.getStringWithFullKey(wLibKey);
				// Both documents go to storeLib; the count grows once per key, whatever storeLib
				// does with it.
				storeLib(wLibKey, wLibData, aLang, wDomExport, wDomImport);
				wNbLibs++;
			}
	
			// The export file is written only after every key has been processed, so a failure
			// partway leaves no partial export from this run.
			writeExportFile(aExportFile, wDomExport);
	
			return (wNbLibs);

		} catch(Exception e) {
			throw e;

		} finally {
			// The export file is closed on success and on failure alike.
			if(aExportFile != null) aExportFile.close();
			logEndStep();
		}
	}

	private int extractLabels(String aLang, CResources aResources,
			String aResourceFilePath, String aDataPath) throws Exception {

		// Export and import paths derive from the same resource path and data path, so
		// importLabels later reads the same import file consulted here.
		CXFileUtf8 wExportLabelsFile = new CXFileUtf8(buildExportLabelsFilePath(aResourceFilePath, aDataPath));
		CXFileUtf8 wImportLabelsFile = new CXFileUtf8(buildImportLabelsFilePath(aResourceFilePath, aDataPath));
		
		return(extractData(aLang, aResources, 2, wExportLabelsFile, wImportLabelsFile));
	}
	
	@Override
	public int extractLibs(String aResourceFilePath, String aDataPath) throws Exception {
		logBeginStep("extractLibs");

		// Validation du nom de fichier de ressources en parametre
		CXFileProperties wResourceFile = new CXFileProperties(aResourceFilePath);
		logWriteDescr("ResourcesFile", wResourceFile.getAbsolutePath());

		// Extraction always works on the French resources, and the same "fra" code is passed as
		// the language of each label.
		CResources wResources = new CResources(wResourceFile, "fra");

		int wNbLibs = extractLabels("fra", wResources, aResourceFilePath, aDataPath);

		logEndStep();
		return(wNbLibs);
	}

	/* ----------------------------------------------------------------------
	 * Import
	 * ----------------------------------------------------------------------
	 */
	private String findLibInImportedLibs(CXDomUtils aImportedLibsDom, String aLibKey, String aLang) throws Exception {
		
		/* --------------------------
		 * Recherche la bonne element
		 * --------------------------
		 */
		Element wElmtLib=CXDomUtils.getFirstChildElmtByTagAndId(aImportedLibsDom.getRootElmt(), "lib", aLibKey);

		if(wElmtLib == null) {
			logWriteLibEvent("no ImportedLib", aLang, aLibKey);
			// null stands for "no translation". The caller then leaves the line as it is.
			return(null);
		}
		
		/* ------------------------
		 * Recherche la langue voulu
		 * ------------------------
		 */
		// Cette fct est OK. Car elle retourne toujours le 1er enfant de ce nom
		Element wElmtLang=CXDomUtils.getFirstChildElmtByTag(wElmtLib, aLang);
		// The language is an element name under the lib element, so it must match the token taken
		// from the root "langs" attribute exactly.
		if(wElmtLang == null) {
			logWriteLibEvent("no lang in ImportedLib", aLang, aLibKey);
			return(null);
		}
		
		/* --------------------------
		 * Extrait et retourne la data
		 * --------------------------
		 */
		return(cleanImportedText(aLang, aLibKey, CXDomUtils.getTextNode(wElmtLang)));
	}

	/*
	 * les textes integres sont de la forme :
	 * 0=Item
	 * 1=Resultat
	 */
	private int importData(String aLang, CXDomUtils aImportedLibsDom, String aResources, CXFileProperties aResourceFile) throws Exception {
		logBeginStep("importData");
		logWriteDescr("ResourcesFile", aResourceFile.getAbsolutePath());

		int wNbImported=0;

		try {
			// Balaye chacun des textes
			String[] wResourceLines=aResources.split(REGEX_DELIM_CR);
			// Capacity only: 1.3 times the input leaves room for longer translations, e.g. 1000
			// chars gives an initial capacity of 1300.
			StringBuilder wBuffer = new StringBuilder(new Double(aResources.length() * 1.3).intValue());
			String wLibKey;
			String wLib;
			String wImportedLib;
			String wResourceLine;
			int wMax = wResourceLines.length;
			for(int wI = 0; wI < wMax; wI++) {
				wResourceLine=wResourceLines[wI];
				int wPos;
				
				// Empty lines and lines starting with '#' are copied unchanged.
				if(wResourceLine.length() > 0 && wResourceLine.charAt(0) != '#') {
					// The line is split at the first '=' only, so "a.b=x=y" gives key "a.b" and
					// value "x=y"; the key is not trimmed.
					wPos=wResourceLine.indexOf('=');
					if(wPos > -1) {
						wLibKey=wResourceLine.substring(0, wPos);
						// A line ending in '=' gives an empty value: for "k=", wPos is 1 and the
						// length minus one is also 1, so "" is used.
						wLib = (wPos < wResourceLine.length() - 1) ? wResourceLine.substring(wPos + 1) : "";
						wImportedLib=findLibInImportedLibs(aImportedLibsDom, wLibKey, aLang);
	
						// A line is replaced and counted only when a translation exists and
						// differs, so identical labels do not trigger a rewrite.
						if(wImportedLib != null && !wLib.equals(wImportedLib)) {
							wNbImported++;
							wResourceLine = (wLibKey + '=')+ wImportedLib;
						}
					}
				}
				// Every line, changed or not, is appended in its original order; trailing empty
				// lines were already dropped by String.split.
				storeResourceLine(wBuffer, wResourceLine);
			}
	
			/* --------------------------------------------------
			 * rewrite le fichier de ressource si des libelles ont ete importes
			 * --------------------------------------------------
			 */
			logWriteDescr("Nb Imported libs", String.valueOf(wNbImported));
	
			// The file is rewritten only if at least one label changed; otherwise it stays
			// untouched on disk.
			if(wNbImported > 0) {
				aResourceFile.writeAll(wBuffer.toString());
				logWriteDescr("File rewritten", "yes");
			}
	
			return(wNbImported);
			
		} catch(Exception e) {
			throw e;

		} finally {
			if(aResourceFile != null) aResourceFile.close();
			logEndStep();
		}
	}
	
	private int importLabels(String aResourceFilePath, String aDataPath) throws Exception {
		int wNbLibs=0;
		
		CXFileUtf8 wImportFile = new CXFileUtf8(buildImportLabelsFilePath(aResourceFilePath, aDataPath));
		logWriteDescr("ImportFile", wImportFile.getAbsolutePath());

		// Without an import file, no resource file is touched and 0 is returned.
		if(!wImportFile.exists()) {
			logWrite("NO IMPORT FILE AVAILABLE");
		} else {
			CXDomUtils wImportedLibsDom = getLibsDom(wImportFile);

			String wLangs = wImportedLibsDom.getRootElmt().getAttribute("langs");
			logWriteDescr("ImportedLangs", wLangs);

			// Tokens are not trimmed: "fra,eng" gives two passes, while "fra, eng" gives a second
			// token " eng".
			StringTokenizer wST = new StringTokenizer(wLangs, ",");

			while(wST.hasMoreTokens()) {
				String wLang = wST.nextToken();
		
				CXFileProperties wResourceFile = new CXFileProperties(CResources.validResourcesFile(
						new File(aResourceFilePath), wLang).getAbsolutePath());
				
				// The content may come from the French file when this language's file is missing,
				// but importData writes to this language's own file, so the French text becomes
				// its starting point once a label is imported.
				String wResources = loadResources(aResourceFilePath, wResourceFile);
				// The result is the total of replaced lines over all listed languages.
				wNbLibs=wNbLibs+importData(wLang, wImportedLibsDom, wResources, wResourceFile);
			}
		}
		
		return(wNbLibs);
	}

	@Override
	public int importLibs(String aResourceFilePath, String aDataPath) throws Exception {
		logBeginStep("importLibs");
		logWriteDescr("ResourceFile", aResourceFilePath);

		int wNbLibs = importLabels(aResourceFilePath, aDataPath);

		logEndStep();
		return(wNbLibs);
	}

	// Lit le fichier de la langue, ou a defaut celui de la langue FRA
	private String loadResources(String aResourceFilePath, CXFileProperties aResourceFile) throws Exception {
		if(aResourceFile.exists()) {
			return (aResourceFile.readAll());
		}
		// Reassigning the parameter only changes the local reference; the caller keeps its own
		// CXFileProperties for the language file.
		aResourceFile = new CXFileProperties(CResources.validResourcesFile(new File(aResourceFilePath), "FRA").getAbsolutePath());
		return (aResourceFile.readAll());
	}

	/*  ----------------------------------------------------------------------
	 * 	sauvegarde et restauration des libs d'origine 
	 *  ----------------------------------------------------------------------
	 */
	@Override
	public int restoreLibs(String aResourceFilePath, String aDataPath, boolean aConfirmed) throws Exception {
		
		logBeginStep("restoreLibs");

		// Valider le fichier
		CXFileProperties wSourceFile = new CXFileProperties(aResourceFilePath);
		// Building the French resources checks the given file and supplies, through getFile, the
		// full name of the default resource file that is copied back.
		CResources wResources = new CResources(wSourceFile, "fra");

		// Recuperer le NOM COMPLET du fichier de ressource par defaut
		wSourceFile = new CXFileProperties(wResources.getFile().getAbsolutePath());

		// The saved path is built by the same call in saveLibs and restoreLibs, so restore reads
		// the copy that save wrote.
		CXFileProperties wSavedFile = new CXFileProperties(buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));
		logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());
		logWriteDescr("Resources to restore", wSourceFile.getAbsolutePath());

		// Without confirmation nothing is copied; only the paths and "Test ok" are logged.
		if(aConfirmed) {
			wSavedFile.copyTo(wSourceFile, true);
		}
		logWrite(aConfirmed ? "File restored : ok" : "Test ok");

		logEndStep();
		// The French key count is returned whether or not a copy took place.
		return (wResources.getNbKeys());
	}

	@Override
	public int saveLibs(String aResourceFilePath, String aDataPath) throws Exception {
		
		logBeginStep("saveLibs");

		// Valider le fichier
		CXFileProperties wSourceFile = new CXFileProperties(aResourceFilePath);
		CResources wResources = new CResources(wSourceFile, "fra");
		
		// Recuperer le NOM COMPLET du fichier de ressource par defaut
		wSourceFile = new CXFileProperties(wResources.getFile().getAbsolutePath());

		CXFileProperties wSavedFile = new CXFileProperties(buildSavedFilePath(wSourceFile.getAbsolutePath(), aDataPath));
		logWriteDescr("Resources to save", wSourceFile.getAbsolutePath());
		logWriteDescr("SavedFilePath", wSavedFile.getAbsolutePath());

		// An earlier saved copy at the same path is overwritten.
		wSourceFile.copyTo(wSavedFile, true);
		logWrite("File saved : ok");
		
		logEndStep();
		return (wResources.getNbKeys());
	}

	private void storeResourceLine(StringBuilder aBuffer, String aLineContent) {
		// A separator goes before every line except the first, so the rebuilt text has no trailing
		// newline.
		if(aBuffer.length() > 0) aBuffer.append('\n');
		aBuffer.append(aLineContent);
	}

}
