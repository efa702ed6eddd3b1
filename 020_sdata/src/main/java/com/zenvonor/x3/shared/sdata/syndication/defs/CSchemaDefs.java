/*
 * Defines the names and namespace URIs used to write schema and SData metadata as XML. Each enum
 * maps its constants to a display name. The XSD, SME and SERP enums also give a prefixed node name
 * and a fixed namespace, so callers can build elements without literal strings. Two static lookups
 * turn an X3 type, given as text or as an integer code, into an EX3Type, falling back to
 * X3TYP_UNKNOWN.
 */
package com.zenvonor.x3.shared.sdata.syndication.defs;

import javax.xml.XMLConstants;

public class CSchemaDefs 
{

	public final static String XsdNameSpace = "http://www.w3.org/2001/XMLSchema";
	public final static String XsdNameSpaceIntance = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;
	public final static String ContentType = "text/xml";
	public final static String SchemaContentType = "application/xml";
    public final static String SerpNameSpace = "http://schemas.zenvonor.com/sdata/serp/2010";
    public final static String ScNameSpace = "http://schemas.zenvonor.com/sc/2009";
    public final static String SmeNameSpace = "http://schemas.zenvonor.com/sdata/sme/2007";
	
	
    /**
     * Relationship kinds render in lower case, so REFERENCE prints as "reference".
     */
    public enum ERelationShip  {
		NONE ("None"),
		REFERENCE ("Reference"),
		PARENT ("Parent"),
		CHILD ("Child"),
    	ASSOCIATION  ("Association");
		private final String pName;

		ERelationShip(String aName)
		{
			pName = aName;	
		}

		public String toString() {
		   return pName.toLowerCase();
		  }
	} 

    /**
     * Unlike the relationship names, sync modes keep their camel case, so SYNCORASYNC prints as
     * "syncOrAsync".
     */
    public enum ESyncMode  
    {
    	NONE("none"),
		SYNC("sync"),
		ASYNC("async"),
		SYNCORASYNC("syncOrAsync");
    	private final String pName;
    	
    	ESyncMode(String aName)
    	{
    		pName = aName;	
    	}
    	public String toString() 
    	{
		  return this.pName;
		}
    }
    
    
    /**
     * Returns the first constant, in declaration order, whose name begins aTypeStr. So "int4"
     * gives X3TYP_INT, while an empty string matches no name and gives X3TYP_UNKNOWN. A null
     * argument throws NullPointerException from startsWith.
     */
    public static EX3Type forX3Type(String aTypeStr)
    {
    	for(EX3Type item : EX3Type.values()) {
    		if (aTypeStr.startsWith(item.toString()))
    			return item; 
    	}
    	return EX3Type.X3TYP_UNKNOWN;
    }
    
    /**
     * Matches on the numeric code only, so 46 gives X3TYP_INT, 0 gives X3TYP_NULL and an unlisted
     * code such as 999 gives X3TYP_UNKNOWN.
     */
    public static EX3Type forX3Type(int aTypeStr)
    {
    	for(EX3Type item : EX3Type.values()) {
    			if (item.toInt() == aTypeStr)
    		{
    			return item; 
    		}
    	}
    	return EX3Type.X3TYP_UNKNOWN;
    }
    
	
    /**
     * Pairs each X3 type name with its integer code, and both forX3Type lookups read these. A
     * repeated code, or a name that begins another name, would make the earlier constant win.
     */
    public enum EX3Type
    {
    	
    	X3TYP_BLOB("blob", 124),
    	X3TYP_CLOB("clob", 125),
    	X3TYP_DATE("date", 51),
    	X3TYP_DCB("dcb", 47),
    	X3TYP_INT("int", 46),
    	X3TYP_LIBELLE("libelle", 44),
    	X3TYP_NULL("null",0),
    	X3TYP_SHORT("short", 45),
    	X3TYP_STRU("stru", 122),
    	X3TYP_UNKNOWN("none", -1);
    	
    	private final String  pName;
    	private final int pType;
    	
    	EX3Type(String aName, int aType)
    	{
    		pName = aName;	
    		pType = aType;
    	}
    	 public String toString() {
    		  return this.pName.toLowerCase();
    		}
    	public int toInt()
    	{
    		return this.pType;
    	}
    	
    } 
    
	
    public enum EXsd  {
    	
    	SCHEMA ("Schema"),
    	ELEMENT ("Element"),
    	COMPLEXTYPE ("ComplexType"),
    	ANYATTRIBUTE ("anyAttribute"),
		ALL ("All"),
		SEQUENCE ("Sequence"),
		SIMPLETYPE ("SimpleType"),
		RESTRICTION ("Restriction"),
		ENUMERATION ("Enumeration"),
		TARGETNAMESPACE ("targetNamespace"),
		ELEMENTFORMDEFAULT ("ElementFormDefault"),   // elementFormDefault
		NAME ("Name"),
    	ID  ("Id"),
    	TYPE ("Type"),
    	MINOCCURS ("MinOccurs"),
    	MAXOCCURS ("MaxOccurs"),
    	BASE ("Base"),
		VALUE ("Value"),
		NILLABLE ("Nillable"),
		IMPORT ("import"),
		ANNOTATION ("annotation"),
		CHOICE ("choice");
		 
		private final String pName;
		/**
		 * Every XSD constant shares the single XML Schema namespace, which getNameSpace returns.
		 */
		private final String	pNameSpace = XsdNameSpace;

		EXsd(String aName)
		{
			pName = aName;	
		}

		/**
		 * Lowers only the first letter, so "ComplexType" becomes "complexType", and getNodeName
		 * adds the prefix to give "xs:complexType".
		 */
		public String toString() {
			  return this.pName.substring(0, 1).toLowerCase() + this.pName.substring(1);
		}
		public String getNodeName() {
			return "xs:"+this.pName.substring(0, 1).toLowerCase() + this.pName.substring(1);
		}
		public String getNameSpace() {
			  return this.pNameSpace;
		} 
	} 
	 
    
      
    /**
     * toString lowers the whole name while getNodeName lowers only the first letter, so
     * CANPAGENEXT prints as "canpagenext" but its node is "sme:canPageNext".
     */
    public enum ESme {
    	ROLE ("Role"),
    	PLURALNAME("PluralName"),
    	LABEL("Label"),
    	CANGET("CanGet"),
    	CANPUT("CanPut"),
	    CANPOST("CanPost"),
	    CANDELETE("CanDelete"),
	    CANSEARCH("CanSearch"),
 		CANSORT("CanSort"),
 		CANFILTER("CanFilter"),
 		CANGROUP("CanGroup"),
 		CANPAGENEXT("CanPageNext"),
 		CANPAGEPREVIOUS("CanPagePrevious"),
 		SUPPORTSETAG("SupportsETag"),
 		UNSUPPORTED("Unsupported"),
 		PRECEDENCE("Precedence"),
 		GROUPNAME("GroupName"),
 		MANDATORY("Mandatory"),
 		ISREADONLY("IsReadOnly"),
 		ISUNIQUEKEY("IsUniqueKey"),
 		ISGLOBALID("IsGlobalId"),
 		ISIDENTIFIER("IsIdentifier"),
 		ISDESCRIPTOR("IsDescriptor"),
 		COPIEDFROM("CopiedFrom"),
 		ISCOLLECTION ("IsCollection"),
 		CANPAGE("canPage"),
 		RELATIONSHIP("Relationship"),
 		CANPAGEINDEX("CanPageIndex"),
 		BATCHINGMODE("BatchingMode"),
 		ISLOCALIZED("IsLocalized"),
 		COMPLIANCE("compliance"),
 		HASUUID("hasUuid"),
 		HASTEMPLATE("hasTemplate"),	
		INVOCATIONMODE("invocationMode"),
		TAGS("tags"),
		PATH("path"),
		ISSYNCSOURCE("isSyncSource"),
		ISSYNCTARGET("isSyncTarget"),
		MAXLENGTH("maxLength")

		;	

		private final String pName;
		private final String	pNameSpace = SmeNameSpace;
    
		ESme(String aName)
		{
			pName = aName;	
		}
		
		public String toString() {
			  return this.pName.toLowerCase();
	}
		public String getNodeName() {
			  return "sme:"+this.pName.substring(0, 1).toLowerCase() + this.pName.substring(1);
		}
		public String getNameSpace() {
			  return pNameSpace;
		} 
	}
 
    public enum ESerp {
    	
    	TRTQUERYPROPERTY ("trtQueryProperty"),
    	SPGQUERYPROPERTY ("spgQueryProperty"),
    	REFERENCE ("reference"),
    	SERP ("serp"),  
    	STCRESCODE("stcResCode"),
    	STCCLOBMAXSIZE("stcClobMaxSize"),
    	STCCOLCODE("stcColCode"),
    	MAXQUERYENTRIES ("maxQueryEntries"),
    	LINKINGQUERYENTRIES ("linkingQueryEntries"),
    	TRTCODE ("trtCode"),  
    	DEBUG ("debug"),
    	STCNAME("stcName"),
    	VALUE("value"),
    	X3KEY("x3key"),
		HASX3KEY("hasX3Key"),
		X3FUNCTION("x3Function"),
		X3VARIANTE("x3Variante"),
		TECHNICAL("technical");
		
		private final String pName;
		private final String	pNameSpace = SerpNameSpace;  
		  
		  
	ESerp(String aName)
	{
		pName = aName;	
	}
	/**
	 * The names are already in node form, so STCRESCODE prints as "stcResCode" and its node name
	 * is "serp:stcResCode".
	 */
	public String toString() {
		  return this.pName;
	}
	public String getNodeName() {
		
		// the root serp node carries no prefix
		if (this == SERP)
			return this.pName.substring(0, 1).toLowerCase() + this.pName.substring(1);
		else
			return "serp:"+this.pName.substring(0, 1).toLowerCase() + this.pName.substring(1);
	}
	public String getNameSpace() {
		  return pNameSpace;
	} 
	}
    
       
}
