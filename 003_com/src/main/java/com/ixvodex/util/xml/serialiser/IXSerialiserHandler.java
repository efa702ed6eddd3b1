package com.ixvodex.util.xml.serialiser;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

public interface IXSerialiserHandler<E, F> extends ISerialiserHandler {

	// fonction de serialisation gerant l'annotation
	// si ce n'est pas une annotation simple elle est déclarée
	// on essaye de le créer s'il e trouve pas on la met à null
	// on a essayé de créer sur un look Appel method, sinon on a essayé sur l'objet trouvé sinon la classe fournie
	// cela besoin d'être remonte au niveau de chaque annotation et de chaque sous méthode ils seront fonctions
	// ATTENTION dans certain cas il y a des methode sans annotation alors que leur retour est a serialiser
	public E serialize(Object caller,Map<Integer,Object> mapFatherObject,  Object aObject, List<Annotation> aAnn, E aRootElt, E aChildEmeent) throws Exception;
}
