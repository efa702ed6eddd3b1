package com.ixvodex.util.xml.serialiser;

import com.ixvodex.trace.CException;
import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.xml.ann.IXMLPosition;

import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

// le prametre est le format de depart
// il faut completer ce serviceXML avec un backwardWrapper
// un objet l'autre
// message id
// attention a modifier quand multi document ? pas terrible
public abstract class CXSerialiserXmlTo<F> extends CXSerialiser<Element, F> {

	private CXDomUtils pDom;
	private Map<Integer, Object> pElementMap;

	// pour debug temp
	protected void trace(String aString) {
		if ((System.getProperty("serialize.debug") != null)
				&& (System.getProperty("serialize.debug").equals("on")))
			System.out.println(aString);
	}

	public void flushElement(Element elt, Writer stream, boolean indent) {
		// Output is always UTF-8 XML; indentation of one space is applied only on request.
		OutputFormat of = new OutputFormat("XML", "UTF-8", true);
		if (indent) {
			of.setIndent(1);
			of.setIndenting(true);
		}

		XMLSerializer serializer = new XMLSerializer(stream, of);
		try {
			serializer.asDOMSerializer();
			serializer.serialize(elt);
		} catch (Exception ex) {
			// Serialisation failures are rethrown unchecked so callers need not declare them.
			throw new RuntimeException(ex);
		}
	}

	// acces au dom a partir
	public CXDomUtils getDom() {
		// Created lazily once; if construction fails pDom stays null and the next call retries.
		if (pDom == null) {
			try {
				pDom = new CXDomUtils();
			} catch (Exception e) {
			}
		}
		return pDom;
	}

	public abstract ISerialiserHandler getHandler(Object aHandlerSerialiser);

	public List<Annotation> getListAnnotationOfObject(Object aObject) {
		List<Annotation> pListAnn = new ArrayList<Annotation>();
		// recherche pour chaque annotation si elle existe pour l'objet
		// l'ensemble des annotations utilises des IHM
		Annotation wAnn = null;
		for (Class<? extends Annotation> wAnnClass : this.getHandlerMap()
				.getHandlers().keySet()) {
			wAnn = null;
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

	// fonction generique qui retourne
	// si position non trouve alors on retourne -1
	// chaque sous concrete doit se charger d'analyser les section
	public int getPosition(Method wMethod) {
		// Returns -1 when the method has no IXMLPosition annotation, letting callers fall back to
		// their own ordering.
		int position = -1;

		// recherche sur la methode son positionnement as an element
		IXMLPosition wAnnPos = wMethod
				.getAnnotation(IXMLPosition.class);
		if (wAnnPos != null)
			position = wAnnPos.position();
		return position;
	}

	// definir par defaut ce en fonction de l'annotation type si trouve ce c
	public abstract boolean mustSerialised(Object aObject);

	public Element serialize(Object aObject) throws Exception {
		// definir l'element racine pour la construction les element de toutes
		// les methodes doivent le referencer au final
		// creer une nouvelle liste pour les fils MAJ avec le father
		this.pElementMap = new TreeMap<Integer, Object>();
		return this.serialize(aObject, aObject.getClass(), this.pElementMap);
	}

	/*
	 * construit l'ensemble de l'element avec le contenu des methodes du xml
	 * l'Objet doit être soit une class simple soit un
	 * CXXperatiopn ou CXCollection valides
	 * on prends en param la classe et la liste a executer
	 * n'a pas d'annotation - le 2ieme peut pour ameliorer la perf fournir sa liste
	 * pour un multi sous fils d'un méme parent, evite une nouvelle instanciation d'un handler et un conteneur
	 */
	public Element serialize(Object aObject, Class<?> aClass, Map<Integer,Object> mapFatherObject) throws Exception {
		Element wResultElt  = null;
		try {
			pDom = this.getDom();

			Class<?> wObject = aClass;
			// seul les classe ayant annotations
			List<Annotation> wEltAnn = this.getListAnnotationOfClass(wObject);
			// Classes without any registered annotation are rejected; the exception is caught
			// below, so the caller gets null.
			if ((wEltAnn == null) || (wEltAnn.size() == 0))
				throw new CException(CException.WHY_UNKNOWN, "the object does not have annotation");

			// recupere le handler racine qui est forcement un objet dom
			IXSerialiserHandlerXml<F> wHandlerClass = (IXSerialiserHandlerXml<F>) this.getHandler(null);
			// The DOM builder must be set before the handler's serialize, which returns null
			// without one.
			wHandlerClass.setDomBuilder(pDom);

			// creation du premier element avec le handler reel
			Element wRootElt = wHandlerClass.serialize(aObject,mapFatherObject, aObject,  wEltAnn,null ,null);

			wResultElt    = wRootElt;
			Method[] wMethod = wObject.getMethods();
			// recherche toutes les methodes associées en array let the map
			int     wPosition = 0;
			if (wRootElt != null) {
				for (int i = 0; i < wMethod.length; i++) {
					Method wItem = wMethod[i];
					List<Annotation> wAnn = this.getListAnnotationOfObject(wItem);
					wPosition = getPosition(wItem);
					// si on aucune position alors correspont à la position array courante
					if (wPosition == -1)
						wPosition = i;
					// The method index breaks ties, so a declared position equal to another
					// method's index gets a key of its own and both elements are kept.
					wPosition = wPosition * wMethod.length + i;

					if (this.mustSerialised(wItem)) {
						// gestion des annotations non definies, recherche defaut sur class retour de la methode
						if (wAnn == null)
							wAnn = getListAnnotationOfObject(wItem.getReturnType());
						// un seul annotation on serialize
						if ((wAnn != null) && (wAnn.size() != 0)) {
							// le parent conrrespond à la racine
							Element wChildElt = wHandlerClass.serialize(aObject,mapFatherObject,wItem, wAnn, wRootElt,null);
							// gestion des generiques ?
							// on insert l'element construit dans la map à sa position
							if (wChildElt != null)
								mapFatherObject.put(wPosition, wChildElt);
						}
					}
				}
				// generation et élaboration finale
				wResultElt = setFinalDom(0, mapFatherObject,wResultElt );
				this.trace("nb total param "+ wResultElt.getChildNodes().getLength());
			}
			return wResultElt;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and reported as null, never thrown.
			return null;
		}
	}

	/*
	 * construit l'ensemble de l'element avec le contenu des methodes du xml
	 * idem fct pricipale, le nouveau fict intermediaire doit pas retourner
	 * d'element car c'est lui-meme qui se referencera
	 * aObject = l'objet sois un objet ou une sous methode d'une methode de l'objet d'origine
	 * positionPivot  le pivot
	 * dimension 	dimension op/fields
	 * nb		ma position dans le XML
	 */
	
	public void serializeSub(Object aObject, Map<Integer,Object> mapFatherObject, int  positionPivot, Element aRootElt, int dimension,  int nb ) throws Exception {
		try {
			Class<?> wObject = aObject.getClass();
			int wPosition;

			// tous les xmlFields ont des annotations
			List<Annotation> wEltAnn = this.getListAnnotationOfClass(wObject);
			if ((wEltAnn == null) || (wEltAnn.size() == 0))
				throw new CException(CException.WHY_UNKNOWN, "the object "+ wObject.getSimpleName()+ " does not have annotation");

			// recupere le handler racine qui est forcement un objet dom
			IXSerialiserHandlerXml<F> wHandlerClass = (IXSerialiserHandlerXml<F>) this.getHandler(null);

			Method[] wMethod = wObject.getMethods();

			// capable de contenit les éléments d'une sous dimension
			Map<Integer,Object> listElementsub = new TreeMap<Integer,Object>();
			// All sub-objects for the same pivot share one nested map, so repeated calls merge
			// their children rather than replace them.
			if (mapFatherObject.get(positionPivot) == null)
				mapFatherObject.put(positionPivot, listElementsub);
			else 
				listElementsub = (Map) mapFatherObject.get(positionPivot);
				
			int i;
			wPosition = 0;
			
			for (i = 0; i < wMethod.length; i++) {
				Method wItem = wMethod[i];
				List<Annotation> wAnn = this.getListAnnotationOfObject(wItem);
				wPosition = this.getPosition(wItem);
				if (wPosition == -1)
					wPosition = i;
				// Same key as in serialize, so a later call for the same pivot meets each method's
				// element again and no two methods share a key.
				wPosition = wPosition * wMethod.length + i;
	
				// TODO gestion plus clause à premier position si insertion ?
				// si position superieur à wPosition alros je l'ajoute
				// si liste d'un elts, on insère d'abord
				// plus grande position on ajoute
				// regarde si une map ou un element
				if (this.mustSerialised(wItem)) {
					if (wAnn == null)
						wAnn = getListAnnotationOfObject(wItem.getReturnType());
					// un seul annotation
					if ((wAnn != null) && (wAnn.size() != 0)) {
						// le parent n'a pas d'incidence
						Element wChildElt = null;
						// An existing Element at the position is passed to the handler as the
						// current child; a nested map there is skipped.
						if ((listElementsub.get(wPosition) instanceof Element) || (listElementsub.get(wPosition) == null)){
							wChildElt = wHandlerClass.serialize(aObject,listElementsub , wItem, wAnn, aRootElt,(Element) listElementsub.get(wPosition));
						}
						// Runs before the null check, so a null child with a dimension other than
						// -1 throws, and the catch below ends the loop early.
						if (dimension != -1)
							wChildElt.setAttribute("dim", Integer.toString(dimension));
						if (wChildElt != null)
							listElementsub.put(wPosition,wChildElt);
	
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed; the caller sees no failure and keeps whatever children were
			// stored before it.
			e.printStackTrace();
		}
	}

	// vérifier si existe global ou local class ?!
	public void setDom(CXDomUtils pDom) {
		this.pDom = pDom;
	}

	Element setFinalDom(int level, Map<Integer, Object> map,Element rootElt ) {
		map.keySet();

		this.trace( "object level " + level);
		this.trace( "nb method " + map.size());

		// Values are visited in key order, so with a TreeMap, position 2 is appended before
		// position 10.
		for (Object item : map.values()) {
			if (item != null) {
				if (item instanceof Element)
					rootElt.appendChild((Element) item);
				else if (item instanceof Map)
					setFinalDom(level+1 , (Map) item,rootElt );
			}
		}
		
		return rootElt;
	}
}
