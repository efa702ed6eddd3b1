package com.zenvonor.x3.shared.sdata.syndication.defs;

/**
 * The Class CAtomDefs.
 */
public class CAtomDefs {

	/** The Constant AtomNameSpace. */
	public final static String AtomNameSpace = "http://www.w3.org/2005/Atom";
	
	/** The Constant ContentType. */
	public final static String ContentType = "application/atom+xml";
	
    /** The Constant FeedContentType. */
    public final static String FeedContentType = "application/atom+xml;type=feed";
    
    /** The Constant EntryContentType. */
    public final static String EntryContentType = "application/atom+xml;type=entry";
	
	/**
	 * Every constant shares the Atom namespace. toString and getNodeName both lowercase the stored
	 * name, so "HREFLANG" and "Hreflang" would give the same node name.
	 */
	public enum EAtomDef {
		FEED("Feed"),
		ID("Id"),
		TITLE("Title"),
		UPDATED("Updated"),
		RIGHTS("Rights"),
		SUBTITLE("Subtitle"),
		ICON("Icon"),
		LOGO("Logo"),
		PUBLISHED("Published"),
		SOURCE("Source"),
		SUMMARY("Summary"),
		NAME("Name"),
		URI("Uri"),
		EMAIL("Email"),
		AUTHOR("Author"),
		CONTRIBUTOR("Contributor"),
		ENTRY("Entry"), 
		LINK("Link"),
		REL("Rel"),
		TYPE("Type"),
		HREF("Href"),
		HREFLANG("HREFLANG"),
		LENGTH("Length"),
		CATEGORY("Category"),
		CONTENT("Content"),
		GENERATOR("Generator"),
		SCHEME("Scheme"),
		TERM("Term"),
		LABEL("Label"),
		SRC("Src"),
		VERSION("Version");
		
		

		/** Name of Element. */
		private String pName;
		
		/** The p name space. */
		private String pNameSpace = AtomNameSpace;
	
		/**
		 * Instantiates a new e atom def.
		 *
		 * @param aName the a name
		 */
		EAtomDef(String aName) {
			pName = aName;
		}
	    
    	/* (non-Javadoc)
    	 * @see java.lang.Enum#toString()
    	 */
    	@Override
    	public String toString() {
            // Because toString is overridden, any string built from a constant gets the lowercased
            // node name, such as "feed", not the constant's own name.
            return pName.toLowerCase();
        }
    	
		/**
		 * Gets the node name.
		 *
		 * @return the node name
		 */
		public String getNodeName() {
			return pName.toLowerCase();
		}
		
		/**
		 * Gets the name space.
		 *
		 * @return the name space
		 */
		public String getNameSpace() {
			return pNameSpace;
		}
	};
}
