package com.ixvodex.util.xml.serialiser;

import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

// la version soit de base integre les deux premire annotations sinon trace
// endroit de la factoy du serializer specifique
public class CXSerialiserXmlBasic extends CXSerialiserXmlDefault {

	public CXSerialiserXmlBasic() {
		// Methods starting with "get" are serialised, and one default handler serves every
		// annotation.
		super("get","set", new CXSerialiserHandlerXmlDefault());
				
		// gestion uniquement des annotations par defaut
		((CXSerialiserHandlerXmlDefault)this.getHandler(null)).setSerialiser(this);
		this.getHandlerMap().addAnnotationHandler(IXMLElement.class, this.getHandler(null));
		this.getHandlerMap().addAnnotationHandler(IXMLElementObject.class, this.getHandler(null));

	}

}
