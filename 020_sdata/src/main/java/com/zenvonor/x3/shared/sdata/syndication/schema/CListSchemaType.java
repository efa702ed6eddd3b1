/*
 * Builds one lazily created registry of basic XSD types, keyed by a Java class plus a suffix,
 * while keeping a duplicate-free list of the XSD names in registration order. forType looks a type
 * up by its XSD name.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CListSchemaType {
	
	private static final long serialVersionUID = -2779979363578203306L;
	private final List<String> pListBasicType = new ArrayList<String>() ;
	private final Map<String, CSchemaTypeBasic> pRegistry = new HashMap<String, CSchemaTypeBasic>();
	private static CListSchemaType sListSchematype;
		
	public static CListSchemaType getListSchemaType() { 
	
		if (sListSchematype == null){
			sListSchematype = new CListSchemaType() ;
		}
		return sListSchematype;
	}
	
	private CListSchemaType()  {
		
		register(java.lang.String.class, "string", "xs:string");
		register(java.lang.Boolean.class, "boolean", "xs:boolean");
		register(java.lang.Byte.class, "byte", "xs:byte");
		register(java.lang.Short.class, "short", "xs:short");
		register(java.lang.Integer.class, "integer", "xs:integer");
		register(java.lang.Long.class, "long", "xs:long");
		register(java.lang.Double.class, "decimal", "xs:decimal");
		register(java.util.Date.class, "dateTime", "xs:dateTime");
		register(byte[].class, "base64", "xs:base64Binary");
		register(java.lang.String.class, "normalized", "xs:normalizedString");
		register(java.util.Date.class, "date", "xs:date");
		register(java.util.Date.class, "time", "xs:time");
		register(java.lang.String.class, "duration", "xs:duration");
		}

	private void register(Class<?> aClass, String suffix, String aName)  {
		// The key joins the class's toString with the suffix, so String registered under "string",
		// "normalized" and "duration" gets three distinct entries.
		pRegistry.put(aClass + suffix, new CSchemaTypeBasic(null ,aName));
		if (!pListBasicType.contains(aName)){
			pListBasicType.add(aName) ;
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers alter the registry's list.
	 */
	public List<String> getListBasicType(){
		return pListBasicType;
	}
	
	public CSchemaType forType(String aName) {
		CSchemaType stype = null;
		// Linear scan with a case-insensitive match; registered names are all distinct, so at most
		// one entry matches, and null is returned when none does.
		for ( Map.Entry<String, CSchemaTypeBasic> item : pRegistry.entrySet() ) {
			if (item.getValue()!= null && item.getValue().getName().equalsIgnoreCase(aName)) {
				stype = item.getValue();
			} 
		}
		if (stype != null) {
			return stype;
		} else {
			return null;
		}
		
	}
		
}
