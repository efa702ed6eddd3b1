package com.zenvonor.x3.lang;

import com.ixvodex.util.CXStringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * CX3SolLang : classe modele pour stockage information d'un language X3
 * X3 dispose de langue interne a X3 au format X3 (3 caractere majuscule) ex:FRA
 * Des designations de la langue sont disponibles pour chaque langue X3.
 * Un Locale java peut etre associe à chaque langue X3.
 */
public class CX3SolLang implements IX3SolLang {
	
	private String langX3fomat; //format langue X3 => FRA
	private Locale lang; 		//format iso de la langue
	
	//labels associe a cette langue
	private HashMap<String, String> pLabels = new HashMap<String, String>();
	
	/**
	 * Constructeur par recopie d'un objet IX3SolLang
	 * @param solLang
	 */
	protected CX3SolLang(IX3SolLang solLang){
		// Copy constructor: labels are copied entry by entry, so the new object owns its own map.
		langX3fomat = solLang.getLangX3();
		this.lang = solLang.getLocale();
		String[] lbls = solLang.getLabelLangs();
		for(int i=0;i<lbls.length;i++){
			final String lang = lbls[i];
			addLabel(lang,solLang.getLabel(lang));
		}
	}
	
	/**
	 * @return  les langues disposant d'un label
	 */
	public String [] getLabelLangs(){
		final Set<String> set = pLabels.keySet();
		return set.toArray(new String[set.size()]);
	}
	
	/**
	 * @return label pour une langue donnee
	 */
	public String getLabel(String x3Lang){
		return getLabel(x3Lang, null);
	}
	/**
	 * @return label pour une langue donnee
	 */
	public String getLabel(String x3Lang, String defLang){
		// Lookup order: the requested language, then defLang, then the first key of the map, whose
		// order a HashMap does not fix.
		String lbl = CXStringUtils.notEmpty(pLabels.get(x3Lang),true);
		if(lbl.isEmpty()){
			lbl = CXStringUtils.notEmpty(pLabels.get(defLang),true);
		}
		if(lbl.isEmpty()){
			final String[] lgs = getLabelLangs(); 
			// When the map is empty the empty string is returned, never null.
			if(lgs.length>0)lbl=pLabels.get(lgs[0]); 
		}
		return lbl;
	}
	
	/**
	 * Constructeur: construction de la langue a partir du format X3
	 * et du format iso
	 * @param langX3format 	: langue x3: FRA
	 * @param langIsoFormat : langue iso: fr-FR (null: pas de locale)
	 */
	public CX3SolLang(String langX3format, String langIsoFormat){
		// With a null ISO string the locale stays null.
		if(langIsoFormat != null){
			lang = CHttpAcceptLanguageUtils.createLocale(langIsoFormat);
		}
		this.langX3fomat = langX3format;
	}
	
	/**
	 * Ajoute un label a la langue
	 * @param lang
	 * @param label
	 */
	public void addLabel(String lang,String label){
		// Blank language or label is ignored; keys are stored upper case, so lookups must pass
		// upper-case codes.
		lang = CXStringUtils.notEmpty(lang,true);
		label =CXStringUtils.notEmpty(label,true);
		if(!lang.isEmpty() && !label.isEmpty()){
			pLabels.put(lang.toUpperCase(), label);
		}
	}
	
	/**
	 *@return retourne la langue au format X3: FRA
	 **/
	@Override
	public String getLangX3(){
		return langX3fomat;
	}
	
	/**
	 * @return: retourne le locale a la langue
	 **/
	@Override
	public Locale getLocale(){
		return lang;
	}

	/**
	 * ajoute au StringBuilder une description de la langue
	 * @param s StringBuilder ou ajouter les informations
	 * @return le StringBuilder avec une description de la langue ajoutee
	 */
	@Override
	public StringBuilder toStringDescr(StringBuilder s){
		if(s == null){
			s = new StringBuilder();
		}
		final String shift = "   ";
		s.append(shift).append("x3lang:").append(langX3fomat).append("\n");
		s.append(shift).append("locale:").append(lang).append("\n");
		s.append(shift).append("labels:\n");
		
		Iterator<Map.Entry<String, String>> it = pLabels.entrySet().iterator();
	    while (it.hasNext()) {
	    	Map.Entry<String, String> e = it.next();
	        s.append(shift).append(shift).append(e.getKey()).append(": ").append(e.getValue()).append("\n");
	    }
		
		return s;
	}
	
	@Override	
	public String toString(){
		return toStringDescr(null).toString();
	}
}
