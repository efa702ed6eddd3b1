package com.ixvodex.util.xml.serialiser;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

// afaire il faut definir la classe style collection en TSerialiseObj - FSerialiseObj
public class CXSerialiserMapHandler {
	
	/**
	 * Keyed by annotation type; the key set decides which annotations are searched on classes and
	 * methods.
	 */
	private Map<Class<? extends Annotation>, ISerialiserHandler> handlers = null;

	// acces to collection
	public Map<Class<? extends Annotation>, ISerialiserHandler> getHandlers() {
		return handlers;
	}

	public ISerialiserHandler getAnnotationHandler( Class<? extends Annotation> aAnnotation) {
		return this.handlers.get(aAnnotation);
	}
	
	public void setHandlers( Map<Class<? extends Annotation>, ISerialiserHandler> handlers) {
		this.handlers = handlers;
	}

	public CXSerialiserMapHandler() {
		this.handlers = new HashMap<Class<? extends Annotation>, ISerialiserHandler>();
	}

	// gestion d'une liste de mapping entre une annotation et un comportement
	// logique
	public void addAnnotationHandler(
			Class<? extends Annotation> aAnnotation,
			ISerialiserHandler aHandler) {

		// The first handler registered for an annotation wins; later registrations for the same
		// type are ignored.
		if (this.handlers.get(aAnnotation) == null)
			this.handlers.put(aAnnotation, aHandler);
	}

}
