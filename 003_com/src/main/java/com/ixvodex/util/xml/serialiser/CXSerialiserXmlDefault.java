package com.ixvodex.util.xml.serialiser;

import java.lang.reflect.Method;

// un serialiser pour un XML simple par defaut
// methode non captees
public class CXSerialiserXmlDefault extends CXSerialiserXmlToXml {

	private String prefMethodget;
	private String prefMethodset;
	private CXSerialiserHandlerXmlDefault pHandler;

	public CXSerialiserXmlDefault( String prefixMethodSerialised, String prefixMethodUnSerial, CXSerialiserHandlerXmlDefault aDefaultHandler) {
		this.prefMethodget = prefixMethodSerialised;
		this.prefMethodset = prefixMethodUnSerial;
		this.pHandler      = aDefaultHandler;
	}


	/**
	 * The argument is ignored; every lookup returns the single handler given to the constructor.
	 */
	public ISerialiserHandler getHandler(Object aObject) {
		return this.pHandler;
	}

	public boolean mustSerialised(Object aObject) {
		// cela ne represente rien si ce n'est pas une methode get ?
			if (aObject instanceof Method) {
			Method wItem = (Method) aObject;
			// Any method whose name starts with the get prefix qualifies, including getClass
			// inherited from Object.
			return (wItem.getReturnType() != null)
					&& ((wItem.getName().startsWith(this.prefMethodget) ));
		}
		return false;
	}

}
