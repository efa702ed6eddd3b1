/*
 * Keeps two things an XML handler gets from outside, each through its own setter: the DOM builder
 * that makes its elements and the serialiser that owns it.
 */
package com.ixvodex.util.xml.serialiser;

import com.ixvodex.util.CXDomUtils;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

// represente le handler de de base pour un Xml
public abstract class CXSerialiserHandlerXmlTo<F> extends CXSerialiserHandler<Element, F> implements IXSerialiserHandlerXml<F> {

	/**
	 * Null until setDomBuilder is called; while it is null, the default handler builds no element
	 * and returns null.
	 */
	private CXDomUtils       domBuilder = null;
	CXSerialiserXmlTo<?>     pSerialiser;
	
	@Override
	public CXDomUtils getDomBuilder() {
		return this.domBuilder;
	}

	public CXSerialiserXmlTo<?> getSerialiser() {
		return pSerialiser;
	}

	@Override
	public abstract Element serialize(Object caller, Map<Integer, Object> mapFatherObject, Object aObject,  List<Annotation> aAnn,
			Element aRootElt, Element aChildEmeent) throws Exception;

	@Override
	public void setDomBuilder(CXDomUtils aDom) {
		this.domBuilder = aDom;

	}

	/**
	 * The default handler overrides this and also keeps the serialiser under its own type.
	 */
	public void setSerialiser(CXSerialiserXmlTo<?> pSerialiser) {
		this.pSerialiser = pSerialiser;
	}

	@Override
	public abstract void unSerialize(Object caller, Object aLangReflect, F aObject,
			List<Annotation> aAnn) throws Exception;

}
