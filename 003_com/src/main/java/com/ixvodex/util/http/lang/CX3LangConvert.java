/*
 * Translates between locale codes and X3 language codes using a list of pairs built from the "lib"
 * elements of an XML document. The string constructor parses the text and hands the document to
 * the Document constructor. Both lookups scan the pairs in order and return the first match, or
 * null.
 */
package com.ixvodex.util.http.lang;

import com.ixvodex.util.xml.CDomFacilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CX3LangConvert {
private List<IX3Lang> availableLangs;
/**
 * 
 * @param aDomInString
 * @throws Exception 
 */
public CX3LangConvert(String aDomInString) throws Exception{
    this(CDomFacilities.getDocument(aDomInString));
}
/**
 * Keeps the input order and drops locales that have no X3 match, so the result can be shorter than
 * the input.
 */
public List<String> convertX3Lang(List<String> alocalelang){
    List<String> aX3Langs= new ArrayList<String>();
    for(String lang:alocalelang){
     String x3lang=findX3Lang(lang);
     if(x3lang!=null)aX3Langs.add(x3lang);
    }
    return aX3Langs;
}
/**
 * 
 * @param aX3lang
 * @return
 */
public String findlocalLang(String aX3lang){
    String find=null;
    if(availableLangs==null||availableLangs.size()==0)return find;
    // Stops at the first hit, so when an X3 code appears twice the earliest lib element wins.
    for(int i=0;i<availableLangs.size()&&find==null;i++){
        IX3Lang item=availableLangs.get(i);
       if( item.getLangX3().equals(aX3lang))find=item.getLang();
    }
    return find;
}
/**
 * 
 * @param aLocalLang
 * @return
 */
public String findX3Lang(String aLocalLang){
    String find=null;
    if(availableLangs==null||availableLangs.size()==0)return find;
    for(int i=0;i<availableLangs.size()&&find==null;i++){
        IX3Lang item=availableLangs.get(i);
       // Stored locales carry hyphens, so a caller passing "fr_FR" finds nothing, while "fr-FR"
       // can match.
       if( item.getLang().equals(aLocalLang))find=item.getLangX3();
    }
    return find;
}
/**
 * 
 * @param aDom
 */
public CX3LangConvert(Document aDom){
    Node wNode;
    Element wElem;
    String x3lang,local;
  
    availableLangs = new ArrayList<IX3Lang>();
    // Collects lib elements at any depth, in document order; a missing id or locale attribute
    // gives an empty string rather than null.
    NodeList wListNode = aDom.getElementsByTagName("lib");
    for(int i=0;i<wListNode.getLength();i++){
          wNode = wListNode.item(i);
          if(!(wNode instanceof Element)) continue;
          wElem = (Element)wNode;
          x3lang=wElem.getAttribute("id");
          local=wElem.getAttribute("locale");
          availableLangs.add(new CX3Lang(x3lang, local));
        }
}
/**
 * 
 * @param pListX3Lng
 * @return
 */
public List<IX3Lang> getListOfX3Lang(List<String> pListX3Lng){
    List<IX3Lang> pListX3Lang= new ArrayList<IX3Lang>();
    // The result follows the order of the available pairs, not of pListX3Lng, and repeated codes
    // in the argument add no extra entries.
    for(int i=0;i<availableLangs.size();i++){
    	IX3Lang item=availableLangs.get(i);
       if( pListX3Lng.contains(item.getLangX3())) pListX3Lang.add(item);
    }
    return pListX3Lang;
    
}

public List<IX3Lang> getAvailableLangs() {
    return availableLangs;
}

public void setAvailableLangs(List<IX3Lang> availableLangs) {
    this.availableLangs = availableLangs;
}
}
