package com.zenvonor.x3.shared.bundles;

/**
 * The Interface IExtendsClassFinder.
 */
public interface IExtendsClassFinder {
	
	/** 
	 * Recherche au besoin la classe mère.
	 *
	 * @param aClassName Nom de la classe
	 * @return La classe trouvée, si elle existe.
	 */
	public Class<?> forName(String aClassName);

	/** 
	 * Recherche au besoin la classe mère, avec précision des erreurs dans Report.
	 *
	 * @param aClassName Nom de la classe
	 * @param aReport Report où on logge les informations.
	 * @return La classe trouvée, si elle existe.
	 */
	public Class<?> forName(String aClassName, IReport aReport);
	

}
