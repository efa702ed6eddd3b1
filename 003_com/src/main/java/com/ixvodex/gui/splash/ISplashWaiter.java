package com.ixvodex.gui.splash;

/**
 * Callbacks used by CLoadThings to decide when the splash ends and what runs afterwards.
 */
public interface ISplashWaiter {
	// ////////////////////////////////////////////////////////////////////////////
	// METHODES PUBLIQUES
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Appelé une seule fois par le thread de chargement lorsque le splashScreen s'est terminé.
	 */
	void doWhenSpashEnded();

	/**
	 * Retourne vrai dès que le processus d'attente est terminé.
	 * 
	 * @return false si en attente
	 */
	boolean isSpashWaiterReady();
}
