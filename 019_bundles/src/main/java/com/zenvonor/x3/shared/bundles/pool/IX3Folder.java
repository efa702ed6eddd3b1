package com.zenvonor.x3.shared.bundles.pool;

import com.zenvonor.x3.lang.IX3SolLang;

import java.util.List;
import java.util.Locale;

/**
 * One folder of a solution, with its archive link and languages.
 */
public interface IX3Folder extends IX3World {

	public IX3Solution getSolution();
	public String getFolderName();
	public String getArchiveOf();
	/**
	 * Flag form of getArchiveOf.
	 */
	public boolean isArchiveOf();
	// conserve en string les langues du dossier
	public List<String> getX3Langs();
	public List<IX3SolLang>  getLangs();
	
	// ajoute manuellement dans un objet Locale
	public List<Locale>  getLangStr();
	
	// convert liste X3LANG en liste HTTPLANG
	public List<String> getLangHttp();
	
}
