package com.zenvonor.x3.thread.util;

import java.lang.reflect.Method;

/**
 * Objet HandlerThreadRequest stocké dans une liste de traitement des threads
 * Cet objet possede la méthode à executer par réflexion, l'objet instance et les
 * paramètres passés à la méthode 
 */
public interface IHandlerThreadRequest {
	
	/**
	 * instance de l'objet où trouver la méthode
	 */
	Object getHandlerObject();
	
	/**
	 * nom de la méthode
	 */
	String getMethod();

	/**
	 * paramètres de la méthode
	 */
	Object[] getParameter();

	/**
	 * execution de la méthode par réflexion
	 * @param aMethod
	 * @throws Exception
	 */
	Object invokeMethod(Method aMethod) throws Exception;

}
