package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class centralise fields parsing of repository to build repository for console.
 */
public class CAdminRepositoryConsole extends CAdminObject {

	/** category element */
	public static final String TAG_CONS_CAT = "category";
	/** root of category */
	public static final String TAG_CONS_CATEGORIES = "categories";
	/** info element */
	public static final String TAG_CONS_INFO = "info";
	public static final String TAG_CONS_INITCONSOLE = "initbyconsole";
	public static final String TAG_CONS_INITINSTALL = "initbyinstall";
	/** label element */
	public static final String TAG_CONS_LABEL = "label";
	/** locked element */
	public static final String TAG_CONS_LOCKED = "locked";
	/** can be optional or must be set */
	public static final String TAG_CONS_OPTIONAL = "optional";
	/** param element */
	public static final String TAG_CONS_PARAM = "param";
	/** mapping name */
	public static final String TAG_CONS_MAPPING = "consolemapping";
	/** init value */
	public static final String TAG_CONS_VALUEINIT = "valueinit";
	/** root of param */
	public static final String TAG_CONS_PARAMS = "params";
	/** type element */
	public static final String TAG_CONS_TYPE = "type";

	
	/**
	 * Constructor
	 */
	public CAdminRepositoryConsole(CAdminContext aContext) throws Exception {
		super(aContext);
	}

	/**
	 * Make the repository hidden to DTY dom
	 *
	 * @param aRoot
	 * @param aRepository
	 * @param aWithDynamicDataTypes
	 * @pre the document contain a root that we can append children.
	 * @exception if errors
	 */
	private void addRepositoryDataTypesToDom(Element aRoot, CAdminRepository aRepository, boolean aWithDynamicDataTypes)
			throws Exception {
		logBeginStep("Add data types to dom");

		// --- Attach data type root for repository, in the dty doc ---
		Element wRootDT = aRepository.getRootTypes();
		// --- Attach dynamic data types ---
		if (aWithDynamicDataTypes) {
			CAdminRepositoryDataType.appendDataTypesToDom(getContext(), wRootDT);
		}

		CXDomUtils.attachElement(wRootDT, aRoot);

		logEndStep();
	}

	/**
	 * Add repository fields to a DTY dom
	 *
	 * @param aDocument
	 *            the DOM document.
	 * @param aFieldRep
	 *            the element 'fields' of repository to navigate.
	 * @param aRootFields
	 *            the root element of fields where to add.
	 * @param aConsoleCateg
	 *            the current console category.
	 * @return true if something was added.
	 * @exception if errors
	 */
	private boolean addRepositoryFields(Document aDocument, Element aFieldRep, Element aRootFields, Element aConsoleCateg)
			throws Exception {
		// Walks the repository tree recursively. Categories are rebuilt as a nested tree under
		// aConsoleCateg, while every field goes flat into aRootFields, whatever its depth.
		logBeginStep("Add fields to dom");
		boolean wHasFields = false;

		// -- transform in console
		// get elements from repository
		NodeList wChildrens = aFieldRep.getChildNodes();
		int wMax = wChildrens.getLength();

		Node wNode;
		Element wChild;

		for (int wI = 0; wI < wMax; wI++) {
			wNode = wChildrens.item(wI);
			if (wNode instanceof Element) {
				wChild = (Element) wNode;

				if (CAdminRepositoryField.isElmtCategory(wChild)) {
					// -- Categorie : add categorie
					logWriteDescr(" Cat." , wChild.getAttribute("name"));
					// The console category is built before its content is known. It is attached
					// only if the recursive call added at least one field, so categories with
					// nothing shown in the console are left out.
					Element wNewCateg = buildConsoleCateg(aDocument, aConsoleCateg, wChild);
					// --- Navigate categs and fields, if true something was added.
					if (addRepositoryFields(aDocument, wChild, aRootFields, wNewCateg)) {
						// Something was added.
						aConsoleCateg.appendChild(wNewCateg);
						wHasFields = true;
					}
				} else if (CAdminRepositoryField.isElmtField(wChild)) {
					// -- Field : add field
					logWriteDescr("Field" ,wChild.getAttribute("name"));
					Element wNewField = buildConsoleParam(aDocument, aConsoleCateg, wChild);
					// Add properties to dom
					if (wNewField != null) {
						// A null result means the field is neither updatable nor a set-config
						// control and is not shown.
						aRootFields.appendChild(wNewField);
						wHasFields = true;
					}
				}
			}
		}

		logEndStep();

		return wHasFields;
	}

	/**
	 * Make the repository hidden to DTY dom. Add fields + libs from repository to the document.
	 *
	 * @param aRoot
	 *            the root element.
	 * @param aRepository
	 * @exception if errors
	 */
	public void addRepositoryToDom(Element aRoot, CAdminRepository aRepository) throws Exception {
		addRepositoryToDom(aRoot, aRepository, true);
	}

	/**
	 * Make the repository hidden to DTY dom. Add fields + libs from repository to the document.
	 *
	 * @param aRoot
	 *            the root element.
	 * @param aRepository
	 * @exception if errors
	 */
	public void addRepositoryToDom(Element aRoot, CAdminRepository aRepository, boolean aWithDynamicDataTypes) throws Exception {
		logBeginStep("Add repository to dom");

		// --- Attach fields ---
		// element containing the fields
		Element wRootFields = aRoot.getOwnerDocument().createElement(TAG_CONS_PARAMS);
		// The resulting order under aRoot is params, then categories, then datatypes.
		aRoot.appendChild(wRootFields);

		// elemt containing the categories
		Element wRootCateg = aRoot.getOwnerDocument().createElement(TAG_CONS_CATEGORIES);
		aRoot.appendChild(wRootCateg);

		// --- Add tree elements from repository to the document.
		addRepositoryFields(aRoot.getOwnerDocument(), aRepository.getRootFields(), wRootFields, wRootCateg);

		// --- Attach data types repository + dynamic ---
		addRepositoryDataTypesToDom(aRoot, aRepository, aWithDynamicDataTypes);

		logEndStep();
	}

	/**
	 * Build a console category from a repository category.
	 *
	 * @param aRootConsoleCateg
	 *            the father category for console.
	 * @param aRepositoryCategElmt
	 *            categ from repository.
	 * @return the new console category.
	 * @exception if errors
	 */
	private Element buildConsoleCateg(Document aDocument, Element aRootConsoleCateg, Element aRepositoryCategElmt)
			throws Exception {
		// --- Get id of father cat ---
		String wConsoleCategId = aRootConsoleCateg.getAttribute("id");
		if (wConsoleCategId.length() > 0) {
			wConsoleCategId = wConsoleCategId + '.';
		}
		wConsoleCategId = wConsoleCategId + aRepositoryCategElmt.getAttribute("name");

		// --- Create the categ from repository ---
		Element wConsoleCateg = CXDomUtils.cloneElement(aDocument, aRepositoryCategElmt, false);
		wConsoleCateg.setAttribute("id", wConsoleCategId);

		// build the lible nodes in console categ
		buildConsoleLibs(aDocument, wConsoleCateg, aRepositoryCategElmt);

		return wConsoleCateg;
	}

	/**
	 * Ajoute les labels et info du repository dans console
	 *
	 * @param aConsoleElmt
	 *            l'élément console à compléter, field ou categ.
	 * @param aRepositoryElmt
	 *            élément repository contenant les infos et labels.
	 * @exception if errors
	 */
	private void buildConsoleLibs(Document aDocument, Element aConsoleElmt, Element aRepositoryElmt) throws Exception {
		// --- Get label from repository ---
		CAdminRepositoryField.domAddSubList(aConsoleElmt, TAG_CONS_LABEL, CAdminRepositoryField.readLangs(aRepositoryElmt, "labels"));

		// --- Get info from repository ---
		CAdminRepositoryField.domAddSubList(aConsoleElmt, TAG_CONS_INFO, CAdminRepositoryField.readLangs(aRepositoryElmt, "infos"));
	}

	/**
	 * @param aCurrentConsoleCateg
	 *            catégorie de la console à laquelle ajouter le paramètre repository
	 * @param aRepositoryFieldElmt
	 *            l'élément field du repository
	 * @return the console param, or null if the field is not shown in console
	 * @exception if errors
	 */
	private Element buildConsoleParam(Document aDocument, Element aCurrentConsoleCateg, Element aRepositoryFieldElmt)
			throws Exception {

		Element wConsoleParams = null;

		// Only updatable fields or set-config controls become console params. Other fields return
		// null.
		if (CAdminRepositoryField.isElmtFieldUpdatable(aRepositoryFieldElmt) || CAdminRepositoryField.isElmtFieldControlSetConfig(aRepositoryFieldElmt)) {
			wConsoleParams = aDocument.createElement(TAG_CONS_PARAM);

			// The id is the category id, a dot and the field name, for example "web.port". A field
			// placed directly under the fields root has no category id and gets ".port".
			StringBuilder wParamId = new StringBuilder();
			wParamId.append(aCurrentConsoleCateg.getAttribute("id"));
			wParamId.append('.');
			wParamId.append(aRepositoryFieldElmt.getAttribute("name"));
			wConsoleParams.setAttribute("id", wParamId.toString());

			// --- Add type for data formating
			CAdminRepositoryField.domAddSubField(wConsoleParams, TAG_CONS_TYPE, CAdminRepositoryField.readProperty(aRepositoryFieldElmt, "type"));

			// -- locked flag
			boolean wLocked = CAdminRepositoryField.isElmtFieldLocked(aRepositoryFieldElmt);
			CXDomUtils.appendTrueFalseChildElmt(wConsoleParams, TAG_CONS_LOCKED, wLocked);
			// -- if param is optional or must be set.
			CXDomUtils.appendTrueFalseChildElmt(wConsoleParams, TAG_CONS_OPTIONAL, CAdminRepositoryField.isElmtFieldOptional(aRepositoryFieldElmt));

			// -- expert
			CXDomUtils.appendTrueFalseChildElmt(wConsoleParams, "expert", CAdminRepositoryField.isElmtFieldExpert(aRepositoryFieldElmt));
			// -- initbyinstall
			CXDomUtils.appendTrueFalseChildElmt(wConsoleParams, TAG_CONS_INITINSTALL, CAdminRepositoryField.isElmtFieldInitByInstall(aRepositoryFieldElmt));
			
			// -- initbyconsole : if not locked, or if the field is flagged as initialized by console.
			boolean wInitByConsole= (!wLocked || CAdminRepositoryField.isElmtFieldInitByConsole(aRepositoryFieldElmt));
			CXDomUtils.appendTrueFalseChildElmt(wConsoleParams, TAG_CONS_INITCONSOLE, wInitByConsole);
			
			if (wInitByConsole) {
				// -- init value: a '$' prefixed mapping or a plain value.
				String wInitValue = CAdminRepositoryField.readProperty(aRepositoryFieldElmt, TAG_CONS_VALUEINIT, true);
				if (wInitValue != null) {
					// "$name" yields the mapping "name" with no value.
					if (isMappingDef(wInitValue)) {
						// -- simple mapped
						CXDomUtils.appendTextChildElmt(wConsoleParams, TAG_CONS_MAPPING, wInitValue.substring(1));
						
					} else {
						// -- not simply mapped
						CXDomUtils.appendTextChildElmt(wConsoleParams, TAG_CONS_VALUEINIT, wInitValue);
						
						// -- mapped field: add the console mapping name
						if (CAdminRepositoryField.isElmtFieldMapped(aRepositoryFieldElmt)) {
							CXDomUtils.appendTextChildElmt(wConsoleParams, TAG_CONS_MAPPING, getMappingName(aRepositoryFieldElmt));
						}
					}
				}
			}

			// -- label + info
			buildConsoleLibs(aDocument, wConsoleParams, aRepositoryFieldElmt);
		}

		return wConsoleParams;
	}

	/**
	 * @param aInitValue
	 * @return the repository value is a Init value mapping.
	 */
	private boolean isMappingDef(String aInitValue) {
		// True for "$port". False for "$", "$$port" or any value not starting with '$'.
		return ((aInitValue.length() > 1) && (aInitValue.charAt(0) == '$') && (aInitValue.charAt(1) != '$'));
	}

	/**
	 * Get the console mapping name from the repository definition
	 *
	 * @param aRepositoryFieldElmt
	 *            the repository field.
	 * @return the mapping name
	 */
	private String getMappingName(Element aRepositoryFieldElmt) {
		String wMappingName = null;
		String wControl = CAdminRepositoryField.getConsoleControl(aRepositoryFieldElmt);
		if (wControl != null) {
			// The mapping name is the text after the first ':' of the control, for example
			// "list:port" gives "port". A missing colon or a colon at the end falls back to the
			// field name.
			int wPos = wControl.indexOf(':');
			if ((wPos > -1) && (wPos < wControl.length() - 1)) {
				// -- get just after ':'
				wMappingName = wControl.substring(wPos + 1);
				logWriteDescr("Console mapping defined in control", wMappingName);
			}
		}

		if (wMappingName == null) {
			// -- the default name is identical to the param name.
			wMappingName = aRepositoryFieldElmt.getAttribute("name");
			logWriteDescr("Console mapping use param name", wMappingName);
		}

		return wMappingName;
	}

}
