package com.ixvodex.util.xml.serialiser;

import com.zenvonor.x3.xml.ann.IXMLAttribut;
import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

// handler de serialisation par defaut
public class CXSerialiserHandlerXmlDefault extends
		CXSerialiserHandlerXmlTo<Element> {
	CXSerialiserXmlDefault pSerialiserDefault;

	// seul le type String est traite comme contenu texte
	private boolean isContentTextType(String aSimpleName) {
		boolean result = false;
		result = aSimpleName.equals("String");
		return result;
	}

	@Override
	public Element serialize(Object caller,
			Map<Integer, Object> mapFatherObject, Object aObject,
			List<Annotation> aAnn, Element aRootElt, Element aChildEmeent) {
		// Without a DOM builder, an object or at least one annotation there is nothing to build,
		// so null is returned.
		if ((this.getDomBuilder() == null) || (aObject == null)
				|| (aAnn == null) || (aAnn.size() == 0))
			return null;
		try {
			Element wResultElt = null;
			// parcourt les annotations pour la construction dom
			for (Annotation item : aAnn) {
				if (item instanceof IXMLElement) {
					// Each IXMLElement annotation starts a new element, so a later one replaces
					// the element built by an earlier one.
					wResultElt = this.getDomBuilder().createElement(((IXMLElement) item).name());
					// le resultat devra forcement etre serialisable par
					// soit une methode
					if (aObject instanceof Method) {
						Method wItem = (Method) aObject;
						// Only primitive or String return types become text content; a null return
						// leaves the element empty.
						if ((wItem.getReturnType().isPrimitive())
								|| (isContentTextType(wItem.getReturnType()
										.getSimpleName())))
							if (wItem.invoke(caller) != null)
								wResultElt.setTextContent( wItem.invoke(caller).toString());
					}
				} else if ((item instanceof IXMLAttribut) && wResultElt != null)
					
					wResultElt.setAttribute(((IXMLAttribut) item).name(), ((IXMLAttribut) item).value()) ;
				
				else if (item instanceof IXMLElementObject) {
					// on a une méthode qui retourné un Obejt derriere
					// le seial defaut prends en entre obj via liste
					// et fatherobj chaque méthode contient un fils d'ou
					// la cohersence du premier fils à trouver ?
					// resultat du first child de set method ?
					// The element is named from the annotation; the object the method returns is
					// serialised into it, its children in their own map, then put in the element.
					wResultElt = this.getDomBuilder().createElement(((IXMLElementObject) item).name());

					Object wObjectParam = ((Method) aObject).invoke(caller);
					if (wObjectParam != null) {
						Map<Integer, Object> wChildren = new TreeMap<Integer, Object>();
						this.pSerialiserDefault.serializeSub(wObjectParam, wChildren, -1, wResultElt, -1, -1);
						this.pSerialiserDefault.setFinalDom(1, wChildren, wResultElt);
					}

				}
			}
			return wResultElt;
		} catch (Exception e) {
			// Any failure, including a non-Method object reaching the IXMLElementObject branch,
			// yields null instead of an exception.
			return null;
		}
	}

	@Override
	public void unSerialize(Object caller, Object aLangReflect, Element aObject,
			List<Annotation> aAnn) {
	}

	@Override
	public void setSerialiser(CXSerialiserXmlTo<?> pSerialiser) {
		super.setSerialiser(pSerialiser);
		// The cast requires the serialiser to be a CXSerialiserXmlDefault, since serializeSub is
		// called on it.
		this.pSerialiserDefault = (CXSerialiserXmlDefault) pSerialiser;
	}

}
