package com.zenvonor.x3.shared.sdata.syndication.defs;

/**
 * The Class CSDataDefs.
 */
public class CSDataDefs {
	
	/** Namespace SData. */
	public final static String SDataNameSpace = "http://schemas.zenvonor.com/sdata/2008/1";
	
	/** The Constant SDataHttpNameSpace. */
	public final static String SDataHttpNameSpace = "http://schemas.zenvonor.com/sdata/http/2008/1";
	
	/** The Constant SDataRegistryNameSpace. */
	public final static String SDataRegistryNameSpace = "http://schemas.zenvonor.com/sdata/registry/2009";
	
	/**
	 * The Enum ESDataRegistryDef.
	 */
	public enum ESDataRegistryDef {
	
		/** The Basenamespace. */
		BASENAMESPACE("baseNamespace"),
		
		/** The Contract. */
		CONTRACT("contract"),
		
		/** The Description. */
		DESCRIPTION("description"),
		
		/** The Name. */
		NAME("name"),
		
		/** The Namespace. */
		NAMESPACE("namespace"),
		
		/** The Title. */
		TITLE("title"),
		
		/** The Version. */
		VERSION("version");
		
		/** The p name. */
		private final String pName;
		
		/** The p name space. */
		private final String pNameSpace = SDataRegistryNameSpace;
		
		/** The p prefix. */
		private final String pPrefix = "http";
		
		/**
		 * Instantiates a new eS data registry def.
		 *
		 * @param aName the a name
		 */
		ESDataRegistryDef(String aName) {
			pName = aName;
		}

		/**
		 * Gets the name space.
		 *
		 * @return the name space
		 */
		public String getNameSpace() {
			return pNameSpace;
		}
		
		/**
		 * Gets the node name.
		 *
		 * @return the node name
		 */
		public String getNodeName() {
			// Adds the "http" prefix to the registry name, for example "http:baseNamespace", even
			// though the namespace is the registry one.
			return pPrefix+":"+toString();
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		public String toString(){
			return pName;
		}
	};
	
	/**
	 * The Enum ESDataHttpDef.
	 */
	public enum ESDataHttpDef{
		/** etag. */
		ETAG("etag"),
		
		/** The Httpmessage. */
		HTTPMESSAGE("httpMessage"),
		
		/** The Httpmethod. */
		HTTPMETHOD("httpMethod"),
		
		/** The Httpstatus. */
		HTTPSTATUS("httpStatus"),
		
		/** The Ifmatch. */
		IFMATCH("IfMatch"),
		
		/** The Ifnonmatch. */
		IFNONEMATCH("IfNonMatch");
		
		/** The p name. */
		private final String pName;
		
		/** The p name space. */
		private final String pNameSpace = SDataHttpNameSpace;
		
		/** The p prefix. */
		private final String pPrefix = "http";
		
		/**
		 * Instantiates a new eS data http def.
		 *
		 * @param aName the a name
		 */
		ESDataHttpDef(String aName) {
			pName = aName;
		}
		/**
		 * Gets the name space.
		 *
		 * @return the name space
		 */
		public String getNameSpace() {
			return pNameSpace;
		}
		
		/**
		 * Gets the node name.
		 *
		 * @return the node name
		 */
		public String getNodeName() {
			// The prefix is written as given, so ETAG gives "http:etag" and IFMATCH gives
			// "http:IfMatch", keeping its capital.
			return pPrefix+":"+toString();
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		public String toString(){
			return pName;
		}
	};
	
	/**
	 * The Enum ESDataDef.
	 */
	public enum ESDataDef {
		
		/** The ApplicationCode. */
		APPLICATIONCODE("ApplicationCode"),
		
		/** The Diagnoses. */
		DIAGNOSES("Diagnoses"),
				
		/** The Diagnosis. */
		DIAGNOSIS("Diagnosis"),
		
		/** The ElapsedSeconds. */
		ELAPSEDSECONDS("ElapsedSeconds"),
		
		/** The Message. */
		MESSAGE("Message"),
		
		/** The Payload. */
		PAYLOAD("payload"),
		
		/** The PayloadPath. */
		PAYLOADPATH("PayloadPath"),
		
		/** The Phase. */
		PHASE("Phase"),
		
		/** The PhaseDetail. */
		PHASEDETAIL("PhaseDetail"),
		
		/** The PollingMillis. */
		POLLINGMILLIS("PollingMillis"),
		
		/** The Progress. */
		PROGRESS("Progress"),
		
		/** The RemainingSeconds. */
		REMAININGSECONDS("RemainingSeconds"),
		
		/** The SdataCode. */
		SDATACODE("SdataCode"),
		
		/** The Severity. */
		SEVERITY("Severity"),
		
		/** The StackTrace. */
		STACKTRACE("StackTrace"),
		
		/** The Stamp. */
		STAMP("Stamp"),
		
		/** The Tracking. */
		TRACKING("Tracking");
		
		/** The p name. */
		private final String pName;
		
		/** The p name space. */
		private final String pNameSpace = SDataNameSpace;
		
		/** The p prefix. */
		private final String pPrefix = "sdata";
		
		/**
		 * Instantiates a new eS data def.
		 *
		 * @param aName the a name
		 */
		ESDataDef(String aName) {
			pName = aName;
		}

		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {
			// Lowercases only the first letter: "ApplicationCode" gives "applicationCode".
			// "payload" is already lowercase and is unchanged.
			return pName.substring(0, 1).toLowerCase() + pName.substring(1);
		}
		
		/**
		 * Gets the name space.
		 *
		 * @return the name space
		 */
		public String getNameSpace() {
			return pNameSpace;
		}
		
		/**
		 * Gets the node name.
		 *
		 * @return the node name
		 */
		public String getNodeName() {
			// The same rule with the "sdata" prefix: "StackTrace" gives "sdata:stackTrace".
			return pPrefix+":"+pName.substring(0, 1).toLowerCase() + pName.substring(1);
		};
		
		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		public String toString(){
			// toString returns the stored name unchanged, so it can differ in case from getName
			// and getNodeName.
			return pName;
		}
	};
	
}
