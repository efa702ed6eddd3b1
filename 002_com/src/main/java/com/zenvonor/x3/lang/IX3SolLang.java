package com.zenvonor.x3.lang;

import java.util.Locale;

/**
 * IX3SolLang interface décrivant une langue de la solution X3
 * X3 dispose de langue interne a X3 au format X3 (3 caractere majuscule) ex:FRA
 * Des designations de la langue sont disponibles pour chaque langue
 * X3. Un Locale au format Java est associe à chaque langue X3.
 */
public interface IX3SolLang {
		
	/**
	 * @return la langue X3, ex: FRA, ENG, ITA, POR
	 */
	public String getLangX3();
		
	/**
	 * @return le locale de la langue
	 */
	public Locale getLocale();
		
	/**
	 * @param x3Lang la langue sous forme FRA,ENG,...
	 * @return la designation de la langue dans la langue passee en argument.
	 */
	public String getLabel(String x3Lang);
	/**
	 * Same as getLabel(x3Lang), with defLang tried when x3Lang has no label.
	 */
	public String getLabel(String x3Lang,String defLang);
	
	/**
	 * La liste de l'ensemble des langues pour les labels de langue.
	 *@return la liste des langues disposant d'un label
	 */
	public String[] getLabelLangs();
			
	/**
	 * ajoute au StringBuilder une description de la langue
	 * @param s StringBuilder ou ajouter les informations
	 * @return le StringBuilder avec une description de la langue ajoutee
	 */
	public StringBuilder toStringDescr(StringBuilder s);
}
