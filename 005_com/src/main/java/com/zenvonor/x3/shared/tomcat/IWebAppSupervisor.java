package com.zenvonor.x3.shared.tomcat;

import java.util.List;

/**
 * Contrat du superviseur des webapps : rapports et erreurs de démarrage
 * et d'arrêt.
 * 
 */
public interface IWebAppSupervisor {

	/**
	 * Lines printed in the start report when after_start is handled.
	 */
	public List<String> getInitializationReport();

	public List<String> getDestroyReport();

	public boolean hasErrorOnDestroy();

	public boolean hasErrorOnInit();

	public List<String> getErrorsOnDestroy();

	public List<String> getErrorsOnInit();

	/**
	 * Decides whether the start is logged as OK; listeners with no supervisor always log not OK.
	 */
	public boolean isStartingOK();

	public boolean isStoppingOK();
}
