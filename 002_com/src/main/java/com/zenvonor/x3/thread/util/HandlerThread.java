package com.zenvonor.x3.thread.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Cette annotation permet d'annoter une méthode qui sera executée dans le
 * handlerthread.
 * L'objet HandlerThreadRequest doit posseder le nom de la méthode à executer
 * dans le thread
 * 
 * la recherche des méthodes est effectuée par réflexion java
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface HandlerThread {
	/**
	 * Nom de la méthode à executer
	 */
	String name();
}
