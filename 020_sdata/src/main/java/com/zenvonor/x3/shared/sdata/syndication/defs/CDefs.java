package com.zenvonor.x3.shared.sdata.syndication.defs;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The Class CDefs.
 */
public class CDefs {

    /** The Constant FeedContentType. */
    public final static String FeedContentType = "application/atom+xml;type=feed";
	
	/** The p http status. */
	public static Hashtable<Integer, EHttpStatus> pHttpStatus = new Hashtable<Integer, EHttpStatus>();

	/** The s date time format. */
	public static final SimpleDateFormat sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	
	/** The Constant OpenSearchNameSpace. */
	public final static String OpenSearchNameSpace = "http://a9.com/-/spec/opensearch/1.1/";
	
	/** The Constant RegistryNameSpace. */
	public final static String RegistryNameSpace = "http://schemas.zenvonor.com/sdata/registry/2009";
	
	/** The Constant CategoryScheme. */
	public final static String CategoryScheme = "http://schemas.zenvonor.com/sdata/registry/2009";
	
	/** The Enum ESDataLinkRelDef. */
	public enum	ESDataLinkRelDef{
		/** The Self. */
		SELF("Self", "self"),
		/** The First. */
		FIRST("First", "first page"),
		/** The Last. */
		LAST("Last", "last page"),
		/** The Next. */
		NEXT("Next", "next page"),
		/** The Previous. */
		PREVIOUS("Previous", "previous page"),
		/** The Schema. */
		SCHEMA("Schema", "schema"),
		/** The Template. */
		TEMPLATE("Template", "template"),
		/** The Post. */
		POST("Post", "post"),
		/** The Service. */
		SERVICE("Service", "service");

		/** The name. */
		private final String name;
		
		/** The link rel title. */
		private final String linkRelTitle;
		
		/**
		 * Instantiates a new eS data link rel def.
		 *
		 * @param name the name
		 * @param linkRelTitle the link rel title
		 */
		ESDataLinkRelDef(String name, String linkRelTitle) {
			// name is the base for toString, and linkRelTitle is kept separately as the
			// human-readable title.
			this.name = name;
			this.linkRelTitle = linkRelTitle;
		}

		/**
		 * Gets the title.
		 *
		 * @return the title
		 */
		public String getTitle() {
			return linkRelTitle;
		};

		/**
		 * To String.
		 *
		 * @return the string
		 */
		public String toString() {
			// Only the first letter is lowercased: "Self" gives "self" and "Previous" gives
			// "previous". An empty name would throw here.
			return name.substring(0, 1).toLowerCase() + name.substring(1);
		}
	}
	
	/**
	 * The Enum EOpenSearchDef.
	 */
	public enum	EOpenSearchDef{
		/** The Startindex. */
		STARTINDEX("StartIndex"),
		
		/** The Itemsperpages. */
		ITEMSPERPAGES("ItemsPerPage"),
				
		/** The Totalresults. */
		TOTALRESULTS("TotalResults");

		/** The p prefix. */
		private final String pPrefix = "opensearch";
		
		/** The p name. */
		private final String pName;
		
		/** The p name space. */
		private final String pNameSpace = OpenSearchNameSpace;
		
		/**
		 * Instantiates a new e open search def.
		 *
		 * @param aName the a name
		 */
		EOpenSearchDef(String aName) {
			pName = aName;
		}

		/**
		 * To String.
		 *
		 * @return the string
		 */
		public String toString() {
			// "StartIndex" gives "startIndex"; there is no prefix here, unlike getName.
			return pName.substring(0, 1).toLowerCase() + pName.substring(1);
		};
		
		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {
			// Adds the "opensearch" prefix, so "TotalResults" gives "opensearch:totalResults".
			return pPrefix+":"+pName.substring(0, 1).toLowerCase() + pName.substring(1);
		};
		
		/**
		 * Gets the name space.
		 *
		 * @return the name space
		 */
		public String getNameSpace() {
			return pNameSpace;
		}
		
	}
	
	/**
	 * The Enum ERegistry.
	 */
	public enum	ERegistry{
		/** The Priority. */
		PRIORITY("priority"),
		
		/** The Contract. */
		CONTRACT("contract"),
		
		/** The Name. */
		NAME("name"),
				
		/** The Title. */
		TITLE("title"),
		
		/** The Version. */
		VERSION("version"),
				
		/** The Description. */
		DESCRIPTION("description"),
		
		/** The Namespace. */
		NAMESPACE("namespace"),
				
		/** The Basenamespace. */
		BASENAMESPACE("baseNamespace"),
				
		/** The Port. */
		PORT("port"),
		
		/** The Endpointtype. */
		ENDPOINTTYPE("endpointType"),
				
		/** The Protocol. */
		PROTOCOL("protocol"),
				
		/** The Host. */
		HOST("host"),
				
		/** The Application. */
		APPLICATION("application"),
				
		/** The Contractname. */
		CONTRACTNAME("contractName"),
				
		/** The Contractversion. */
		CONTRACTVERSION("contractVersion"),
				
		/** The Datasetname. */
		DATASETNAME("dataSetName"),
				
		/** The Isbrowsable. */
		ISBROWSABLE("isBrowsable"),
				
		/** The Alivestamp. */
		ALIVESTAMP("aliveStamp"),
				
		/** The Properties. */
		PROPERTIES("properties"),
				
		/** The Property. */
		PROPERTY("property"),
				
		/** The Url. */
		URL("url"),
				
		/** The Endpoint. */
		ENDPOINT("endpoint");

		/** The p name. */
		private final String pName;
		
		/** The p name space. */
		private final String pNameSpace = RegistryNameSpace;
		
		/**
		 * Instantiates a new e registry.
		 *
		 * @param aName the a name
		 */
		ERegistry(String aName) {
			pName = aName;
		}

		/**
		 * To String.
		 *
		 * @return the string
		 */
		public String toString() {
			return pName.substring(0, 1).toLowerCase() + pName.substring(1);
		};
		
		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {
			return pName;
		};
		
		/**
		 * Gets the name space.
		 *
		 * @return the name space
		 */
		public String getNameSpace() {
			return pNameSpace;
		}
		
	}
	
	/**
	 * The Enum ECategoryDef.
	 */
	public enum ECategoryDef{
		/** The None. */
		NONE("None"),
		
		/** The Provider. */
		PROVIDER("Provider"),
		
		/** The Application. */
		APPLICATION("Application"),
		
		/** The Dataset. */
		DATASET("Dataset"),
		
		/** The Contract. */
		CONTRACT("Contract"),
		
		/** The Group. */
		GROUP("Group"),
		
		/** The Collection. */
		COLLECTION("Collection"),
		
		/** The Resource. */
		RESOURCE("Resource"),
		
		/** The Service. */
		SERVICE("Service"),
		
		/** The Operation. */
		OPERATION("Operation"),
		
		/** The Request. */
		REQUEST("Request"),
		
		/** The Response. */
		RESPONSE("Response"),
		
		/** The Schema. */
		SCHEMA("Schema"),
		
		/** The Syncdigest. */
		SYNCDIGEST("SyncDigest");
		
		
		/** The name. */
		private final String name;
		
		/**
		 * Instantiates a new e category def.
		 *
		 * @param name the name
		 */
		ECategoryDef(String name) {
			this.name = name;
		}

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		public String toString() {
	        return name;
	    };				
	};

	
	/**
	 * The Enum EHttpStatus.
	 */
	public enum EHttpStatus{

		/** The Redirect. */
		REDIRECT(301),
		
		/** The Notmodified. */
		NOTMODIFIED(304),
				
		/** The Ok. */
		OK(200),
		
		/** The Accepted. */
		ACCEPTED(202),
		
		/** The Badrequest. */
		BADREQUEST(400),
		
		/** The Create. */
		CREATE(201),
		
		/** The Unauthorized. */
		UNAUTHORIZED(401),
		
		/** The Notfound. */
		NOTFOUND(404),
		
		/** The Interserverror. */
		INTERSERVERROR(500),
		
		/** The Serviceunavail. */
		SERVICEUNAVAIL(503),
		
		/** The Forbidden. */
		FORBIDDEN(403);


		/** The status code. */
		private final int pStatus;

		/**
		 * Gets the http status.
		 *
		 * @param aStatus the a status
		 * @return the http status
		 */
		public static EHttpStatus getHttpStatus(int aStatus){
			// Returns null for any code not listed, such as 418. The lookup depends on the
			// constructors below having filled pHttpStatus.
			return pHttpStatus.get(aStatus);
		}

		/**
		 * Instantiates a new e http status.
		 *
		 * @param aCode the a code
		 */
		EHttpStatus(int aCode) {
			pStatus = aCode;
			// Registering from the constructor works because pHttpStatus is a static field of the
			// outer class, which is initialized before this nested enum's constants are created.
			// Two constants with the same code would leave only the later one in the map.
			pHttpStatus.put(pStatus, this);
		}

		/**
		 * Gets the status.
		 *
		 * @return the status
		 */
		public int getStatus(){
			return pStatus;
		};

	};

}
