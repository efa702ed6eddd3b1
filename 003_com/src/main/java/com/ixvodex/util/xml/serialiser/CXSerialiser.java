package com.ixvodex.util.xml.serialiser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// afaire il faut definir la classe style collection en TSerialiseObj - FSerialiseObj
public abstract class CXSerialiser<E, F> {
	IXSerialiser delegate = null;
	private CXSerialiserMapHandler phandlerMap = new CXSerialiserMapHandler();

	// acces to collection
	public CXSerialiserMapHandler getHandlerMap() {
		return phandlerMap;
	}

	public abstract Object unSerialize(F aReadElt, Object aResultObj)
			throws Exception;

	public abstract E serialize(Object aObject) throws Exception;

	// recupere la liste des annotations d'un Object à serialiser pour la
	// transformer en element du parseur ce sera des annotations specifiques à
	// la couche de serialisation/ desimalise 
	public List<Annotation> getListAnnotationOfClass(Object aObject) {
		List<Annotation> pListAnn = new ArrayList<Annotation>();
		// recherche pour chaque annotation si elle existe pour l'objet
		// l'ensemble des annotations utilises des IHM
		Annotation wAnn = null;
		// Only annotation types registered in the handler map are looked up, so an empty map
		// always yields an empty list.
		for (Class<? extends Annotation> wAnnClass : this.getHandlerMap()
				.getHandlers().keySet()) {
			wAnn = null;
			// A Method or Class is inspected directly; any other object is inspected through its
			// runtime class.
			if (aObject instanceof Method)
				wAnn = ((Method) aObject).getAnnotation(wAnnClass);
			else if (aObject instanceof Class)
				wAnn = ((Class) aObject).getAnnotation(wAnnClass);
			else
				wAnn = aObject.getClass().getAnnotation(wAnnClass);
			if (wAnn != null)
				pListAnn.add(wAnn);
		}
		return pListAnn;
	}
}
