package com.zenvonor.x3.lang;

/**
 * IX3FldrLang interface décrivant une langue d'un dossier X3.
 * A chaque langue du dossier est associe un numero ainsi qu'un indicateur
 * boolean definissant si c'est la langue par defaut du dossier.
 */
public interface IX3FldrLang extends IX3SolLang {
	/**
	 *@return Le numero de la langue du dossier
	 */
	public int getNum();
	/**
	 *@return Indicateur de langue par defaut
	 */
	public boolean isDef();
}
