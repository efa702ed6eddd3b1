/*
 * Builds the full solution language list from "lib" elements of an XML resource. Each element
 * needs an id, and its locale comes from the locale attribute or, when that is blank, from a
 * CResources lookup by id; elements with neither are skipped. Child elements add labels keyed by
 * their tag name. The folder language list uses this list to resolve its ids.
 */
package com.zenvonor.x3.lang;

import com.ixvodex.util.CResources;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.rsrc.CXRsrcProvider;
import com.ixvodex.util.rsrc.CXRsrcUriPath;

import java.io.File;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Underlying Solution X3 languages complete list.
 * <ul>
 * <li>sagex3 ID</li>
 * <li>X3 locale</li>
 * </ul>
 */
public class CListX3SolLang extends CListX3Lang<IX3SolLang> {
	
	/**
	 * Private, so lists only come from the newInstance overloads or newEmptyInstance.
	 */
	private CListX3SolLang() {
	}    
       
	public static CListX3SolLang newInstance(Document aDom) {
		final CListX3SolLang result = new CListX3SolLang();
        NodeList wListNode = aDom.getElementsByTagName("lib");
        for (int i = 0; i < wListNode.getLength(); ++i) {
        	CX3SolLang lang;
            Node wNode = wListNode.item(i);
            if (wNode instanceof Element) {
                Element wElem = (Element) wNode;
                final String x3lang = CXStringUtils.notEmpty(wElem.getAttribute("id"), true);
                String local = CXStringUtils.notEmpty(wElem.getAttribute("locale"), true);
                if (!x3lang.isEmpty()) {
                	// The locale is only looked up when the attribute is blank; an explicit
                	// attribute is kept as written and is not checked.
                	if (local.isEmpty()) {
                        final Locale loc = CResources.getLocaleFromLangId(x3lang, null);
                        if (loc!=null) {                        
                        	local = loc.toString();
                        }
                	}
                	if (!local.isEmpty()) {
                        // The entry is added before its labels are read, so the labels land on the
                        // stored object.
                        lang = new CX3SolLang(x3lang, local);
                        result.add(lang);
                        // Each child gives one label: a child <ENG>French</ENG> under id FRA
                        // stores "French" under code "ENG", and a child with blank text falls back
                        // to CResources.getLangLib(FRA, ENG).
                        final NodeList childs = wNode.getChildNodes();
                        if(childs!=null){
                        	Element child;
                        	for(int k=0;k<childs.getLength();k++){
                        		final Node ele = childs.item(k);
                        		if(ele instanceof Element){
                        			child = (Element)ele;
                        			String codeX3 = CXStringUtils.notEmpty(child.getTagName(), true);
                        			String label = CXStringUtils.notEmpty(CXDomUtils.getTextNode(ele), true);
                        			if (!codeX3.isEmpty()) {
                        				if (label.isEmpty()) {
                        					label = CResources.getLangLib(x3lang, codeX3);
                        				}
                        				lang.addLabel(codeX3, label);
                        			}
                        		}
	                        } 
                        }
                	}
                }
            }
        }
        return result;
     }
    
	/**
	 * Parsing goes through CXDomUtils; malformed XML raises an exception from there.
	 */
	public static CListX3SolLang newInstance(String xml) throws Exception {
		return CListX3SolLang.newInstance(new CXDomUtils(xml).getDom());
	}
    
	public static CListX3SolLang newInstance(File f) throws Exception {
		return CListX3SolLang.newInstance(new CXDomUtils(f).getDom());
	}
	
	public static CListX3SolLang newEmptyInstance() {
		return new CListX3SolLang();
	}
	
	
	
	public static CXRsrcUriPath getSolLangsPath() {
		return new CXRsrcUriPath(SOLLANGS_SUBPATH, SOLLANGS_NAME);
	}
	
	/**
	 * Always reads the same resource, connectx3libslangs.xml under X3_ROOT/GEN/ALL/LIB, through
	 * the provider; read errors propagate.
	 */
	public static CListX3SolLang getSolLangs(CXRsrcProvider prov) throws Exception{
		return CListX3SolLang.newInstance(prov.rsrcReadTxt(getSolLangsPath()).getContent());
	}
	
}
