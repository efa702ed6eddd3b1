/*
 * Supplies the text shown in the documentation view for a script member, trying three sources in
 * turn: keyword help for its name, then merged documentation for methods, then a metadata lookup
 * for other members. The metadata path first turns the member into a key (a global variable, or a
 * table or mask prefix). It resolves that key through the project's metadata manager to an object
 * code and an optional field, then fetches the object infos for that code. With a field it returns
 * the HTML of that single item, adding any local menu values. Without a field it returns the whole
 * list under a header chosen by object type.
 */
package com.zenvonor.x3.xdt.dltk.ui;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtTypedObjectInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtViewFieldInfo;
import com.zenvonor.x3.xdt.common.core.metadata.X3MetaManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3ObjectType;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.dltk.internal.core.codeassist.AssistHelper;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocAnalyser;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocFormatter;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.Reader;
import java.io.StringReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.ui.documentation.IScriptDocumentationProvider;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

/**
 * @category Documentation
 * Receive information to show in the window documentation
 */
public class X3DocumentationProvider implements
		IScriptDocumentationProvider {

	/**
	 * Returns the whole text of line n, including its delimiter, because JFace counts the
	 * delimiter in getLineLength. A line number out of range throws BadLocationException.
	 */
	protected String getLine(Document d, int n )
			throws BadLocationException
	{
		return d.get(d.getLineOffset(n), d.getLineLength(n));
	}

	/**
	 * Keyword help takes precedence over everything else. A method stops at the method path even
	 * when that returns null, so it never reaches the metadata lookup. An empty metadata text is
	 * treated like none, and the caller gets null.
	 */
	public Reader getInfo(IMember input, boolean lookIntoParents, boolean lookIntoExternal) {
		Reader ret = getKeywordInfo(input);
		if(ret == null) {
			if(input instanceof IMethod) {
				return getMethodInfo((IMethod) input);
			}
			if(input instanceof IMember) {
				String s = getObjectTextInfo(input);
				if(s != null && !s.isEmpty()) {
					ret = new StringReader(s);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks up hover keyword help by the member's bare element name within its project. A null
	 * result means no keyword matched.
	 */
	private Reader getKeywordInfo(IMember input) {
		IProject prj = input.getScriptProject().getProject();
		String s =  X3TextHoverHelper.getKeywordInfo(prj,input.getElementName());
		return s == null ? null : new StringReader(s);
	}
	
	/**
	 * A null merged info means the method has no documentation, so the view gets null instead of a
	 * formatted reader.
	 */
	private Reader getMethodInfo(IMethod input) {
		XdtMethodInfo mi = X3JavadocAnalyser.getMergedMethodInfo(input, true, true);
		if(mi != null) {
			return X3JavadocFormatter.format(mi);
		}
		return null;
	}

	public Reader getInfo(String content) {
		return null;
	}
	
	private X3MetaManager getX3MetaManager(IMember input) {
		IProject prj = input.getScriptProject().getProject();
		return X3CommonCore.getMetadataManager(prj);
	}
	
	/**
	 * Builds the HTML for a non-method member from project metadata. It returns null when there is
	 * no manager or no object infos, and an empty string when no object code can be found.
	 */
	private String getObjectTextInfo(IMember input){
		X3MetaManager mdm = getX3MetaManager(input);
		String fileName = XdtEnvironment.getFileNameWithoutExt(input.getSourceModule().getResource());

		if(mdm == null)
			return null;
		X3ObjectType typeObjet = X3ObjectType.UNDEFINED;
		// For a global variable, a key that does not already start with "[V" is rebuilt from the
		// element name, so FOO becomes "[V]FOO".
		String key = AssistHelper.getMemberName(input) ;
		if(mdm.isGlobalVar(input.getElementName())) { // Global var found
			// Recuprer le nom de la variable dans le prototype
			if(!key.startsWith("[V")) { // If prototype of variable isn't present
				key = "[V]" + input.getElementName();
			}
		} else {
			try {
				// Otherwise the member flags choose the type. A table or mask name that is not
				// already bracketed gets the type code wrapped around it, so name ITM with code c
				// becomes "[c:ITM]". A ModelException leaves the type UNDEFINED.
				typeObjet =  getObjectType(input.getFlags());
				if((typeObjet == X3ObjectType.TABLE || typeObjet == X3ObjectType.MASK)
						&& !key.startsWith("[")) {
					key = "[" + typeObjet.getCode() + ":" + key + "]";
				}
			} catch (ModelException e) {
			}
		}
		// The key is first resolved within the member's source file to cle, which yields the
		// object code. The field part is read from the key itself.
		String cle = mdm.getObjectKey(fileName, key);
		String code = mdm.getObjectCode(cle);
		String champ = mdm.getObjectField(key);
		// For a global variable, a non-empty field replaces the code as the value that gets looked
		// up.
		if(mdm.isGlobalVar(input.getElementName())) {
			if( champ != null && !champ.isEmpty()) {
				code = champ; // Global var found
			}
		}
		
		// An undefined type is taken next from the resolved key, and after the info lookup from
		// the returned infos.
		if(typeObjet.isUndefined()) {
			typeObjet = mdm.getObjectType(cle); // Récuperer depuis le prefixe dans le nom du fichier
		}
		// If the file-scoped key gave no code, the raw key is tried. If the code is still empty,
		// an empty string is returned, which getInfo turns into null.
		if(code.isEmpty()){
			code = mdm.getObjectCode(key);
		}
		if(code.isEmpty()) { // no value for object
			return "";
		}
		XdtObjectInfo[] tabObjets = mdm.getObjectsInfo(typeObjet, "", code);
		if(typeObjet.isUndefined()){
			typeObjet = mdm.getObjectType(tabObjets);
		}
		if(tabObjets != null && tabObjets.length > 0) {
			if(!champ.isEmpty()) {
				XdtObjectInfo obj = XdtObjectInfo.getSearchItem(tabObjets, champ);
				// A table field missing from the table's own items is searched among the indexes
				// of the same code.
				if(obj == null && X3ObjectType.TABLE.equals(typeObjet)) { // Look in idx if table not found
					tabObjets = mdm.getObjectsInfo(X3ObjectType.INDEX,"",code);	
					if(tabObjets != null && tabObjets.length > 0) {
						obj = XdtObjectInfo.getSearchItem(tabObjets, champ);
					}
				}
				String res = obj == null? null : obj.getHtmlProposalInfo();
				if(obj != null && obj instanceof XdtTypedObjectInfo) {
					XdtTypedObjectInfo infoType = (XdtTypedObjectInfo) obj;
					// A menu number of zero means the field has no local menu, so nothing is
					// appended.
					int menu = Integer.parseInt(infoType.getMenu());
					if(menu != 0) {
						String valeurs = mdm.getLocalMenuInfo(menu, -1, 1);
						if(valeurs != null && !valeurs.trim().isEmpty()) {
							// The menu values come back separated by backspace characters. These
							// become HTML line breaks, appended after a horizontal rule. This only
							// runs when obj is non-null, so res is already set.
							valeurs = valeurs.replace("\b","<br>");
							res += "<hr>" +X3Messages.LOCAL_MENU_VALUES +" "+ valeurs;
						}
					}
				}
				return res;
			} else {
				if(typeObjet == X3ObjectType.TABLE) {
					return getTableTextInfo(input, tabObjets, code, typeObjet);
				} else if(typeObjet == X3ObjectType.MASK) {
					return getMaskTextInfo(input, tabObjets, code, typeObjet);
				} else {
					return getDefaultTextInfo(tabObjets, code, typeObjet);
				}
			}
		} 
		return null;
	}
	
	/**
	 * Lists the fields under a table or view header, then adds the index list under a second
	 * header after a blank gap when the code has indexes. The view labels are used when the first
	 * item is a view field.
	 */
	private String getTableTextInfo(IMember input, XdtObjectInfo[] tabObjets, String code, X3ObjectType type) {
		X3MetaManager mdm = getX3MetaManager(input);
		if(mdm != null) {
			StringBuffer sb = new StringBuffer();
			boolean isView = tabObjets != null && tabObjets.length > 0 && tabObjets[0] instanceof XdtViewFieldInfo; // Vue at the first position sure good !

			// tableInfo may be null, in which case appendHeader falls back to showing the bare
			// code.
			XdtObjectInfo tableInfo = mdm.getTableInfo(code);
			appendHeader(sb, isView ? X3Messages.VIEW_FIELDS : X3Messages.TABLE_FIELDS, tableInfo, code);
			sb.append(XdtObjectInfo.getHtmlFormattedList(tabObjets));
			
			XdtObjectInfo[] tabIndex = mdm.getObjectsInfoIndex(X3ObjectType.INDEX, code);
			if(tabIndex != null && tabIndex.length > 0) {
				sb.append("<br><br>");
				appendHeader(sb, isView ? X3Messages.VIEW_INDEX : X3Messages.TABLE_INDEX, tableInfo, code);
				sb.append(XdtObjectInfo.getHtmlFormattedList(tabIndex));
			}
			return sb.toString();
		}
		return null;
	}
	
	private String getMaskTextInfo(IMember input, XdtObjectInfo[] tabObjets, String code, X3ObjectType type) {
		X3MetaManager mdm = getX3MetaManager(input);
		if(mdm != null) {
			StringBuffer sb = new StringBuffer();
			XdtObjectInfo maskInfo = mdm.getMaskInfo(code);
			appendHeader(sb, X3Messages.MASK_FIELDS, maskInfo, code);
			sb.append(XdtObjectInfo.getHtmlFormattedList(tabObjets));
			return sb.toString();
		}
		return null;
	}

	/**
	 * With no info this writes "type <b>code</b> :". With info it writes the info's code in bold
	 * followed by its quoted name, as in "label <b>ITM</b> "Items" :".
	 */
	private void appendHeader(StringBuffer sb, String type, XdtObjectInfo info, String code) {
		sb.append(type + " <b>");
		if(info == null) {
			sb.append(code);
			sb.append("</b>");
		} else {
			sb.append(info.getCode() +"</b> \"" +info.getName() + "\"");
		}
		sb.append(" :");
	}
	
	/**
	 * Only the system, global and counter types get a header, and that header has an empty bold
	 * code. Any other type gets the bare list.
	 */
	private String getDefaultTextInfo(XdtObjectInfo[] tabObjets, String code, X3ObjectType type){
		StringBuffer sb = new StringBuffer();
	
		if(type == X3ObjectType.SYSTEM){
			appendHeader(sb,X3Messages.SYSTEMVARS_LIST_TITLE, null,"");
		}else if(type == X3ObjectType.GLOBAL){
			appendHeader(sb,X3Messages.GLOBALVARS_LIST_TITLE, null,"");
		}else if(type == X3ObjectType.COUNTER){
			appendHeader(sb,X3Messages.COUNTERS_LIST_TITLE, null,"");
		}
		sb.append(XdtObjectInfo.getHtmlFormattedList(tabObjets));
		return sb.toString();
	}
	
	// Maps the model source flag bits of a member to an object type
	private X3ObjectType getObjectType(int iFlag) {
		// Bits are tested in a fixed priority order, so flags with several bits set map to the
		// first match: 0x80000|0x10000000 gives GLOBAL. When no listed bit is set, the type stays
		// UNDEFINED.
		X3ObjectType type = X3ObjectType.UNDEFINED;
		
		if ((iFlag
				& 0x80000) != 0) {
			type = X3ObjectType.GLOBAL;
		} else {
		if ((iFlag
				& 0x10000000) != 0) {
			type = X3ObjectType.TABLE;
		} else {
		if ((iFlag
				& 0x20000000) != 0) {
			type = X3ObjectType.MASK;
		} else {
		if ((iFlag
				& 0x40000000) != 0) {
			type = X3ObjectType.INDEX;
		} else {
		// 0x80000000 is the int sign bit, so any negative flag value maps to SYSTEM unless one of
		// the earlier bits is also set.
		if ((iFlag
				& 0x80000000) != 0) {
			type = X3ObjectType.SYSTEM;
		} else {
		if ((iFlag
				& 1) != 0) {
			type = X3ObjectType.COUNTER;
		} else {
		if ((iFlag
				& 0x100000) != 0) {
			type = X3ObjectType.LOCAL;
		} else {
		if ((iFlag
				& 0x400000) != 0) {
			type = X3ObjectType.LABEL;
		} else {		
		if ((iFlag
				& 2) != 0) {
			type = X3ObjectType.SUBPROG;
		} else {
		if ((iFlag & 4) != 0) {
			type = X3ObjectType.FUNPROG;				
		}
		}
		}
		}
		}
		}
		}
		}
		}
		}
		return type;
	}

}
