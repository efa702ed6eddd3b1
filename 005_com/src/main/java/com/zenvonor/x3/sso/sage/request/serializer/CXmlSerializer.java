/*
 * Annotation-driven XML serializer that turns an object into a DOM wrapper. A serializer can be
 * built fresh or taken as one lazily created shared instance. newSerializer wires a default
 * handler and the serializer to each other and registers that handler for both XML annotations.
 * toXml then serializes under the instance lock and attaches the resulting element as the document
 * root.
 */
package com.zenvonor.x3.sso.sage.request.serializer;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlDefault;
import com.ixvodex.util.xml.serialiser.CXSerialiserXmlDefault;
import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

import org.w3c.dom.Element;

public class CXmlSerializer extends CXSerialiserXmlDefault implements IXmlSerializer
{

	public CXmlSerializer(CXSerialiserHandlerXmlDefault aDefaultHandler)
	{
		super("get", "set", aDefaultHandler);
	}

	public static CXmlSerializer newSerializer()
	{
		CXSerialiserHandlerXmlDefault whandler = new CXSerialiserHandlerXmlDefault();
		CXmlSerializer sSerializer = new CXmlSerializer(whandler);

		// The handler needs a back-reference to the serializer, so the two are linked only after
		// both exist.
		whandler.setSerialiser(sSerializer);
		// IXVODEX XML
		sSerializer.getHandlerMap().addAnnotationHandler(IXMLElement.class, whandler);
		sSerializer.getHandlerMap().addAnnotationHandler(IXMLElementObject.class, whandler);

		return sSerializer;
	}

	private static CXmlSerializer sSerializer;

	/**
	 * One shared serializer, built on first use.
	 */
	public static synchronized CXmlSerializer getSerializer()
	{
		if (sSerializer == null)
			sSerializer = newSerializer();
		return sSerializer;
	}

	@Override
	public CXDomUtils toXml(Object anObject) throws Exception
	{
		CXDomUtils dom = null;

		// Locks this instance so concurrent calls on the shared serializer cannot interleave
		// serialization with reading the DOM.
		synchronized (this)
		{
			// Serialise the object using annotations.
			Element wRoot = serialize(anObject);

			// Return DOM object, the serialised element as its root.
			dom = getDom();
			// Appends only when serialization produced an element and the DOM has no root yet; a
			// DOM that already has a root is returned unchanged.
			if (wRoot != null && dom.getRootElmt() == null)
				dom.getDom().appendChild(wRoot);
		}

		return dom;
	}

	@Override
	public Object fromXml(Element anObject) throws Exception
	{

		return null;
	}

}
