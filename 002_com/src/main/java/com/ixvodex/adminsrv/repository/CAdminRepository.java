package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.xml.CXmlFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Repository
 * Use a CXDomUtils hidden propertie to manage repository access.
 */
public class CAdminRepository extends CAdminObject {

	/** Tag const in XML repository file */
	public static final String TAG_REPOSIT = "repository";
	public static final String TAG_FIELDS = "fields";
	public static final String TAG_DATATYPES = "datatypes";
	/** Param tag */
	public static final String TAG_PARAM = "param";
	public static final String TAG_PARAMS = "params";

	/** DOM document */
	CXDomUtils pDom = null;
	/** list of repository fields */
	TreeMap<String, CAdminRepositoryField> pListFields = null;
	/** file of the repository, null if built from a DOM */
	CXFileText pFile = null;

	/**
	 * Constructor from a file
	 */
	public CAdminRepository(CAdminContext aContext, CXFileText aFile) throws Exception {
		super(aContext);
		pDom = new CXDomUtils(aFile);
		pFile = aFile;
	}

	/**
	 * Base constructor
	 */
	public CAdminRepository(CAdminContext aContext, CXDomUtils aDom) throws Exception {
		super(aContext);
		pDom = aDom;
		pFile = null;
	}

	/**
	 * @return the associated file or null if no associated file.
	 */
	public File getFile() {
		// CXFileText is returned as a java.io.File.
		return pFile;
	}

	/**
	 * @return has an associated file
	 */
	public boolean hasFile() {
		return (pFile != null);
	}

	/**
	 * @return the fields number
	 */
	public int getNbFields() {
		// Counts every "field" element below the fields root, at any depth, including comment
		// entries that getFieldsList leaves out.
		return getRootFields().getElementsByTagName("field").getLength();
	}

	/**
	 * @return the libs number
	 */
	public int getNbLibs() {
		NodeList wList = getRootFields().getElementsByTagName("fra");
		return wList.getLength();
	}

	/**
	 * @return the DOM utility of the repository
	 */
	public CXDomUtils getDom() {
		return pDom;
	}

	public Document getDocument() {
		return getDom().getDom();
	}

	/**
	 * @return the root node : repository
	 */
	public Element getRoot() {
		return getDom().getRootElmt();
	}

	/**
	 * @return the root element of the fields
	 */
	public Element getRootFields() {
		return CXDomUtils.getFirstChildElmtByTag(getRoot(), TAG_FIELDS);
	}

	/**
	 * @return the root types of data
	 */
	public Element getRootTypes() {
		return CXDomUtils.getFirstChildElmtByTag(getRoot(), TAG_DATATYPES);
	}

	/**
	 * @return the first field XML element
	 */
	public Element getFirstField() {
		return CXDomUtils.getFirstSiblingElmt(getRootFields());
	}

	/**
	 * @return the list of fields in the repository, fullname is the key.
	 * @exception if errors
	 */
	public TreeMap<String, CAdminRepositoryField> getFieldsList() throws Exception {
		// The list is built once on first use and never rebuilt, so DOM changes made afterwards
		// (for example by removeFieldsOfType) are not reflected in it. Comment entries are left
		// out, and a duplicate full name keeps only the last field read.
		if (pListFields == null) {
			pListFields = new TreeMap<String, CAdminRepositoryField>();
			// --- Get fields
			NodeList wList = getRootFields().getElementsByTagName("field");
			// --- Create lists
			int wNb = wList.getLength();
			for (int i = 0; i < wNb; ++i) {
				Element wElmt = (Element) wList.item(i);
				CAdminRepositoryField wFld = new CAdminRepositoryField(getContext(), wElmt, this);
				if (!wFld.isComments()) {
					// The key is the full name as written, without lower-casing. Lookups through
					// getField and existField are therefore case-sensitive.
					pListFields.put(wFld.getFullName(), wFld);
				}
			}
		}
		return pListFields;
	}

	/**
	 * Return a field
	 */
	public CAdminRepositoryField getField(String aFullname) throws Exception {
		return getField(aFullname, true);
	}

	/**
	 * Return a field
	 */
	public CAdminRepositoryField getField(String aFullname, boolean aFail) throws Exception {
		CAdminRepositoryField wFld = getFieldsList().get(aFullname);
		if ((wFld == null) && aFail) {
			CAdminError.errPost("rep.fieldnotfound", aFullname);
		}
		return wFld;
	}

	/**
	 * Does field exists ?
	 */
	public boolean existField(String aFullname) throws Exception {
		return getFieldsList().containsKey(aFullname);
	}

	/**
	 * Retourne la liste des paramètres initialisés par un certain contexte.
	 *
	 * @param aInitBy
	 *            : le contexte 'base', 'install' ou 'console'
	 * @return une table des paramètres (array).
	 * @exception if errors
	 */
	public TreeMap<String, CAdminRepositoryField> getFieldsInitBy(String aInitBy) throws Exception {
		TreeMap<String, CAdminRepositoryField> wList = new TreeMap<String, CAdminRepositoryField>();
		for (Iterator<Map.Entry<String, CAdminRepositoryField>> wIt = getFieldsList().entrySet().iterator(); wIt.hasNext();) {
			Map.Entry<String, CAdminRepositoryField> wEnt = wIt.next();
			// si le contexte d'initialisation du paramètre correspond au contexte demandé
			if (wEnt.getValue().getInitBy().equalsIgnoreCase(aInitBy)) {
				wList.put(wEnt.getKey(), wEnt.getValue());
			}
		}
		return wList;
	}

	/**
	 * @return la liste des field initialisés par la base
	 * @exception if errors
	 */
	public TreeMap<String, CAdminRepositoryField> getFieldsInitByBase() throws Exception {
		return getFieldsInitBy("base");
	}

	/**
	 * @return les field initialisés par administrateur non expert
	 * @exception if errors
	 */
	public TreeMap<String, CAdminRepositoryField> getFieldsInitByInstall() throws Exception {
		return getFieldsInitBy("install");
	}

	/**
	 * @return les field initialisés par administrateur expert
	 * @exception if errors
	 */
	@Deprecated
	public TreeMap<String, CAdminRepositoryField> getFieldsInitByConsole() throws Exception {
		return getFieldsInitBy("console");
	}

	/**
	 * @return a fields table ordered by levels of depth of each field.
	 * @exception if errors
	 */
	public ArrayList<CAdminRepositoryField> calculateFieldDependencies() throws Exception {
		// Orders fields so that each one comes after every field its formula uses. Each pass over
		// the still-unplaced fields places those whose used fields all have a level no higher than
		// the current one. A pass that places nothing ends the loop.
		logBeginStep("calculateFieldDependencies");

		// Level of each resolved field
		Properties wLst_FieldLevels = new Properties();
		// Fields that are used in field use formula
		Hashtable<String, ArrayList<String>> wLst_UsedFields = new Hashtable<String, ArrayList<String>>();
		Properties wLst_UnknowFields = new Properties();
		// Fields by lower-cased full name
		Hashtable<String, CAdminRepositoryField> wLst_Fields = new Hashtable<String, CAdminRepositoryField>();
		// Ordered Fields to return
		ArrayList<CAdminRepositoryField> wResult = new ArrayList<CAdminRepositoryField>();

		// Fill wLst_UsedFields association
		for (Iterator<Map.Entry<String, CAdminRepositoryField>> wIt1 = getFieldsList().entrySet().iterator(); wIt1.hasNext();) {
			Map.Entry<String, CAdminRepositoryField> wEnt = wIt1.next();
			CAdminRepositoryField wFld = wEnt.getValue();
			// Names in the dependency map are lower-cased. The used-field names they are compared
			// with are taken as getUseFields returns them.
			String wFldName = wFld.getFullName().toLowerCase();
			wLst_UsedFields.put(wFldName, wFld.getUseFields());
			wLst_Fields.put(wFldName, wFld);
		}

		// Calculate deep
		int wCurrentLevel = 0;
		// Number of fields with a resolved level
		int wNb_FieldLevelsEntries = 0;
		boolean wBreak = false;

		// Several fields can be placed in the same pass, and the Hashtable's iteration order
		// decides which. Say A uses nothing and B uses A. If A is visited first, both get level 0.
		// Otherwise B gets level 1. Either way B comes after A in the result.
		for (; wNb_FieldLevelsEntries < wLst_UsedFields.size() && !wBreak;) {
			// --- Number of constructs in the iteration found.
			int wCptCompil = 0;

			for (Iterator<Map.Entry<String, ArrayList<String>>> wIt = wLst_UsedFields.entrySet().iterator(); wIt.hasNext();) {
				Map.Entry<String, ArrayList<String>> wEntry = wIt.next();
				String wFldName = wEntry.getKey();
				ArrayList<String> wLst_FormulaFields = wEntry.getValue();

				if (!wLst_FieldLevels.containsKey(wFldName)) {
					// if not already captured
					boolean wOkCompile = true;
					// At level 0, a field with no used fields is placed at once. At later levels
					// such fields are already placed, so only fields with used fields reach the
					// check below.
					if (wCurrentLevel == 0 && wLst_FormulaFields.size() == 0) {
						// no used field to check
					} else {
						for (int wCptFormFields = 0; (wCptFormFields < wLst_FormulaFields.size()) && wOkCompile; wCptFormFields++) {
							// on test chaque champ utilisé par la formule
							String wFldFormula = wLst_FormulaFields.get(wCptFormFields);
							if (wLst_FieldLevels.containsKey(wFldFormula)) {
								// level calculated for the field used in the formula
								int wLevel = ((Integer) wLst_FieldLevels.get(wFldFormula)).intValue();
								if (wLevel > wCurrentLevel) {
									// Level too high
									wOkCompile = false;
								}
							} else {
								// The field waits for a later pass. It can only be placed once
								// every used field has a level.
								wOkCompile = false; // A used field has no
													// calculated level.

								// test if the champ existe.
								if (!wLst_UsedFields.containsKey(wFldFormula)) {
									// if used field is unknow
									String wTmp = wFldName + "/" + wFldFormula;
									// Each field/used-field pair is logged once, although the pair
									// is met again on every pass.
									if (!wLst_UnknowFields.containsKey(wTmp)) {
										wLst_UnknowFields.put(wTmp, wTmp);
										logWriteDescr("Unknow field", wTmp);
									}
								}
							}
						}
					}

					if (wOkCompile) {
						// -- present field has a level determined
						wLst_FieldLevels.put(wFldName, new Integer(wCurrentLevel));
						wResult.add(wLst_Fields.get(wFldName));
						wNb_FieldLevelsEntries++;
						wCptCompil++;
					}
				}
			}

			if (wCptCompil == 0) {
				// No progress means the rest depend on unknown fields or on each other in a cycle.
				// Without this stop the outer loop would never end.
				wBreak = true; // Iterative error: nothing found

			} else {
				wCurrentLevel++; // increase level
			}
		}

		// if not ok, unknow fieds in formula
		if (wLst_UnknowFields.size() != 0) {
			logWriteDescr("Nb unknow fields", wLst_UnknowFields.size());
			CAdminError.errPost("rep.badformfield", wLst_UnknowFields.toString());
		}

		// Can't resolve all dependencies
		if (getFieldsList().size() != wResult.size()) {
			CAdminError.errPost("rep.dependencies");
		}

		logEndStep();

		return wResult;
	}

	/**
	 * Sauvegarde le repository dans un fichier en formatant le dom
	 * @exception if errors
	 */
	void save(String aXmlDestFilePath) throws Exception {
		CXFileText wResFile = new CXFileUtf8(aXmlDestFilePath);
		save(wResFile);
	}

	/**
	 * Sauvegarde le repository dans un fichier en formatant le dom
	 * On ferme le fichier à la fin.
	 * @exception if errors
	 */
	public void save(CXFileText aFile) throws Exception {
		// The file is closed whether or not writing fails, and the exception is rethrown to the
		// caller.
		try {
			CXmlFormater wFormater = new CXmlFormater(getContext().getTrace());
			aFile.writeAll(wFormater.format(pDom.toXml()));
		} catch (Exception e) {
			throw e;
		} finally {
			if (aFile != null) {
				aFile.close();
			}
		}
	}

	/**
	 * Rewrite the repository.
	 * @exception if errors
	 */
	public void rewrite() throws Exception {
		logWrite("Rewrite repository.");
		// Writes back to the file given at construction. A repository built from a DOM has no
		// file.
		save(pFile);
	}

	/**
	 * Remove all fields of the specified depot type
	 *
	 * @param aDepotType
	 * @exception if errors
	 */
	public void removeFieldsOfType(String aDepotType) throws Exception {
		logBeginStep("removeFieldsOfType");
		logWriteDescr("DepotType to remove", aDepotType);

		// --- Get fields
		NodeList wList = getRootFields().getElementsByTagName("field");

		// --- Remove the fields
		int wNb = wList.getLength();
		logWriteDescr("NbFields", wNb);
		// getElementsByTagName returns a live list, so removing an element shifts later items down
		// by one. The index stays put after a removal and the count is decremented. Advancing the
		// index would skip the next field.
		for (int wI = 0; wI < wNb;) {
			Element wElmt = (Element) wList.item(wI);
			if (wElmt == null) {
				logWriteDescr("field " , wI + " - null");
				wI++; // skip the missing item
			} else {
				CAdminRepositoryField wFld = new CAdminRepositoryField(getContext(), wElmt, this);
				if (wFld.isDepotType(aDepotType)) {
					wElmt.getParentNode().removeChild(wElmt); // remove field
					logWriteDescr("field", wI + " - remove:" + wFld.getFullName());
					wNb--; // dec length
				} else {
					wI++; // inc instance number for this type
				}
			}
		}

		logEndStep();
	}

}
