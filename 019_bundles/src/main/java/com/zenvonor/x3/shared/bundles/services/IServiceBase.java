package com.zenvonor.x3.shared.bundles.services;

/**
 * Lifecycle of a service: initService at startup and endService at shutdown, with isMe to match it
 * by id.
 */
public interface IServiceBase {

	/**
	 * Vrai si le code passé en param correspond à l'id du service
	 */
	public boolean isMe(String id);

	/**
	 * Appelé à la fin du service
	 */
	public void endService() throws Exception;

	/**
	 * Retourne le chemin d'installation pour les données du service
	 */
	public String getInstallDataPath();

	/**
	 * Appelé à l'initialisation du service
	 */
	public void initService() throws Exception;

	/**
	 * Retourne l'id spécifique du service
	 */
	public String getId();

}
