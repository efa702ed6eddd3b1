package com.zenvonor.x3.xdt.common.core.agent.client;

import com.zenvonor.x3.xdt.common.core.metadata.X3ObjectType;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base value object for XDT information
 */
public class XdtObjectInfo implements Comparable<XdtObjectInfo> {

	// Allow storing of dedicated empty array for each implementation of XdtObjectInfo
	private static final HashMap<Class<? extends XdtObjectInfo>,Object> emptyArrays = new HashMap<Class<? extends XdtObjectInfo>,Object>();
	// Allow storing of dedicated empty list for each implementation of XdtObjectInfo
	private static final HashMap<Class<? extends XdtObjectInfo>,List<? extends XdtObjectInfo>> emptyLists = new HashMap<Class<? extends XdtObjectInfo>,List<? extends XdtObjectInfo>>();

	// To aggregate multiple results in order to be exploitable by a tree, lists are formatted using embedded line separator
	public final static String JSON_BOM = "\001json";
	/**
	 * Form feed splits records and backspace splits values inside a record; neither may appear
	 * inside a value or the record shifts.
	 */
	public final static String NEWLINE_SEPARATOR = "\f";
	public final static String VALUE_SEPARATOR = "\b";

	private String code;
	private String name;

	/**
	 * Constructor
	 */
	public XdtObjectInfo() {
	}

	/**
	 * Set code
	 * @param code Code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Get code
	 * @return Code
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Set name
	 * @param name Name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get Name
	 * @return Name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Tells if object is empty (no data)
	 * @return true if object is empty
	 */
	public boolean isBlank() {
		// Only the name decides blankness: a null or empty name is blank even when a code is set.
		return !((null != name) && !name.isEmpty());
	}
	
	/**
	 * Get the class of object corresponding to the object type
	 * @param objectType
	 * @return Class for object
	 */
	public static Class<? extends XdtObjectInfo> getObjectInfoClass(X3ObjectType objectType) {
		// LABEL, SUBPROG and FUNPROG share one class; any type not listed falls back to the base
		// class.
		switch(objectType) {
		case MASK:
			return XdtMaskFieldInfo.class;
		case TABLE:
			return XdtTableFieldInfo.class;
		case COUNTER:
			return XdtCounterInfo.class;
		case GLOBAL:
			return XdtGlobalVarsInfo.class;
		case INDEX:
			return XdtTableIndexInfo.class;
		case LABEL:
		case SUBPROG:
		case FUNPROG:
			return XdtMethodInfo.class;
		case FILE:
			return XdtFileInfo.class;
		case PROCESS:
			return XdtProcessInfo.class;
		default:
			return XdtObjectInfo.class;
		}
	}

	/**
	 * Get empty array for specified class. Created array will be stored locally for class,
	 * so it will be faster next time getEmptyArray for same class is called.
	 * @param clazz Class to obtain empty array from
	 * @return Empty array for given class
	 */
	@SuppressWarnings("unchecked")
	public static <T extends XdtObjectInfo> T[] getEmptyArray(Class<T> clazz) {

		// Try to retrieve empty array from hash map
		T[] arr = (T[])emptyArrays.get(clazz);

		// Was the array found ?
		if (null != arr) {
			// Yes : return it !
			return arr;
		}

		// No : synchronize access to the cache
		synchronized (emptyArrays) {
			// Create new empty array
			arr = (T[])Array.newInstance(clazz, 0);
			// and finally push it into hashmap for caching
			emptyArrays.put(clazz, arr);
		}
		// The lookup before the lock is not synchronized, so two callers can each create and store
		// an array; both are empty, so either result works.
		return arr;
	}

	/**
	 * Get empty list for specified class. Created list will be stored locally for class,
	 * so it will be faster next time getEmptyList for same class is called.
	 * @param clazz Class to obtain empty list from
	 * @return Empty list for given class
	 */
	@SuppressWarnings("unchecked")
	public static <T extends XdtObjectInfo> List<T> getEmptyList(Class<T> clazz) {

		// Try to retrieve empty list from hash map
		List<T> list = (List<T>)emptyLists.get(clazz);

		// Was the list found ?
		if (null != list) {
			// Yes : return it !
			return list;
		}

		// No : synchronize access to the cache
		synchronized (emptyLists) {
			// Create new empty list
			list = new ArrayList<T>();
			// and finally push it into hashmap for caching
			emptyLists.put(clazz, list);
		}
		// The same list instance is handed to every caller for that class, so adding to it changes
		// what later callers receive.
		return list;
	}

	/**
	 * Return formatted items of an array containing formattable Xdt information
	 * @param tab array
	 * @return formatted string
	 */
	public static String getFormattedList(XdtObjectInfo[] tab) {
		
		// Null entries still add a separator, so three entries with a null in the middle give
		// "a\n\nc".
		StringBuffer res=new StringBuffer();
		for(int i=0;i<tab.length;i++) {
			if(i>0) {
				res.append("\n");
			}			
			if(tab[i]!=null) {
				res.append(tab[i].getProposalText());
			}
		}
		return res.toString();
	}

	/**
	 * Return formatted items of an array containing formattable Xdt information
	 * @param tab array
	 * @return formatted html string
	 */
	public static String getHtmlFormattedList(XdtObjectInfo[] tab) {

		StringBuffer res=new StringBuffer();
		for(int i=0;i<tab.length;i++) {
			if(i>0) {
				res.append("<BR>");
			}
			if(tab[i]!=null) {
				res.append("<dd>");
				res.append(tab[i].getProposalText());
				res.append("</dd>");
			}
		}
		return res.toString();
	}

	/**
	 * Search item
	 * @param tab array
	 * @param varCode search code
	 * @return Information or null 
	 */
	public static XdtObjectInfo getSearchItem(XdtObjectInfo[] tab, String varCode) {
		
		for(int i=0;i<tab.length;i++) {
			// A null entry or a null code throws NullPointerException; the first match by exact
			// code wins.
			if(tab[i].getCode().equals(varCode)) {
				return tab[i]; 
			}
		}
		return null;
	}
	
	/**
	 * Get replacement string
	 * @return String
	 */
	public String getReplacementString() {
		return this.code;
	}
	
	/**
	 * Get Proposal Info
	 * @return string
	 */
	public String getProposalInfo() {
		StringBuilder info = new StringBuilder();
		info.append(XdtMessages.CODE);
		info.append(" : ");
		info.append(getCode());
		info.append("\n");
		info.append(XdtMessages.NAME);
		info.append(" : ");
		// Throws NullPointerException when the name is null; the final trim also strips a trailing
		// blank from an empty name.
		info.append(getName().trim());
		return info.toString().trim();
	}

	/**
	 * Return HTML proposal info for this instance
	 * @return HTML formatted String
	 */
	public String getHtmlProposalInfo() {
		String info = getProposalInfo();
		return info.replace("\n", "<br>");
	}
	
	/**
	 * Get Proposal Text
	 * @return string
	 */
	public String getProposalText() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.code);
		// Code only when the name is null or empty, otherwise "code : name".
		if((null == this.name) || this.name.equals("")) {

		} else {
			sb.append(" : ");
			sb.append(this.name);
		}
		return sb.toString();
	}

	/**
	 * Set object values
	 * @param field Field data in correct order
	 */
	public void setValues(String[] field) {
		setCode(getFieldData(field, 0));
		setName(getFieldData(field, 1));
	}
	
	/**
	 * Get field data of rank given by indice
	 * @param field Array of field
	 * @param indice Indice (=0 if first field)
	 * @return data
	 */
	protected String getFieldData(String [] field, int indice) {
		// Indices past the end return "" rather than throwing, so short records leave trailing
		// values empty.
		return (field.length>indice) ? field[indice] : "";
	}

	/**
	 * Get field data as int
	 * @param field array of fields
	 * @param indice Indice (=0 if first field)
	 * @param def Default value if field doesn't exist or can't be parsed to integer
	 * @return int representing integer (or default if incorrect)
	 */
	protected int getFieldDataAsInt(String[] field, int indice, int def) {
		try {
			return Integer.parseInt(getFieldData(field, indice));
		} catch(Exception e) {
			return def;
		}
	}
	
	/**
	 * Get field data of rank given by indice
	 * @param field Array of field
	 * @param indice Indice (=0 if first field)
	 * @return data or null if empty
	 */
	protected String getFieldDataOrNull(String [] field, int indice) {
		// Missing, null and empty values all map to null, unlike getFieldData which returns "".
		return ((field.length>indice) && (field[indice]!=null) && (!field[indice].isEmpty())) ? field[indice] : null;
	}

	/**
	 * Append information to string builder
	 * @param info StringBuilder to append to
	 * @param infoName Info name
	 * @param infoValue Info value
	 */
	public static void appendInfoLine(StringBuilder info, String infoName, String infoValue) {
		info.append(infoName);
		info.append(" : ");
		info.append(infoValue);
		info.append("\n");
	}
	
	/**
	 * Append pair information to string builder, as name : (code) label 
	 * @param info StringBuilder to append to
	 * @param infoName Info name
	 * @param infoValue1 Info value 1
	 * @param infoValue2 Info value 2
	 */
	public static void appendInfoPairLine(StringBuilder info, String infoName, String infoValue1, String infoValue2) {
		info.append(infoName);
		info.append(" : (");
		info.append(infoValue1);
		info.append(") ");
		info.append(infoValue2);
		info.append("\n");
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(XdtObjectInfo o) {
		// Orders by code alone; a null code on either side throws NullPointerException.
		return this.code.compareTo(o.code);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
	        return false;
	    }
		if (obj == this) {
	        return true;
	    }
	    // Same class required, so a base instance never equals a subclass instance with the same
	    // code.
	    if (obj.getClass() != getClass()) {
	        return false;
	    }
	    if (this.compareTo((XdtObjectInfo)obj) == 0) {
	    	return true;
	    } else {
	    	return false;
	    }
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Consistent with equals, which also compares only the code.
		return this.code.hashCode();
	}

	
	/**
	 * Get objects of class clazz from data string
	 * @param data String containing encoded data
	 * @param clazz Class implementing XdtObjectInfo of objects to create
	 * @return ArrayList
	 */
	public static <T extends XdtObjectInfo> List<T> getInfo(String data, Class<T> clazz){
		ArrayList<T> list = new ArrayList<T>();
		if((data != null) && !data.trim().isEmpty()){
			// String.split drops trailing empty strings, so a trailing separator adds no empty
			// record.
			String[] items = data.split(NEWLINE_SEPARATOR);
			if(items.length == 0){
				return list;
			}
			for(int i = 0; i < items.length; i++){
				try {
					// A class that cannot be instantiated is logged and skipped, so the list may
					// be shorter than the record count.
					T obj = clazz.newInstance();
					String[] values = items[i].split(VALUE_SEPARATOR);
					obj.setValues(values);
					list.add(obj);
				}
				catch (InstantiationException e) {
					X3CommonCore.logException(e);
				} catch (IllegalAccessException e) {
					X3CommonCore.logException(e);
				}
			}
		}
		return list;
	}

	/**
	 * Get objects array from data string
	 * @param data String containing formatted list separated by newline 
	 * @param clazz Class implementing XdtObjectInfo of objects to create
	 * @return T type array filled with given data
	 */
	public static <T extends XdtObjectInfo> T[] getFormattedInfo(String data, Class<? extends XdtObjectInfo> clazz){
		if((data != null) && !data.trim().isEmpty()){
			String[] items = data.split(NEWLINE_SEPARATOR);
			if(items.length == 0){
				return (T[])getEmptyArray(clazz);
			}
			@SuppressWarnings("unchecked")
			T[] array = (T[])Array.newInstance(clazz, items.length);
			for(int i = 0; i < items.length; i++){
				try {
					XdtObjectInfo obj = clazz.newInstance();
					// Stored before setValues, so a record that fails to parse still leaves a
					// partly filled object in the array; an instantiation failure leaves that slot
					// null.
					Array.set(array, i, obj);
					String[] values = items[i].split(VALUE_SEPARATOR);
					obj.setValues(values);
				}
				catch (InstantiationException e) {
					X3CommonCore.logException(e);
				} catch (IllegalAccessException e) {
					X3CommonCore.logException(e);
				}
			}
			return array;
		}
		else {
			return (T[])getEmptyArray(clazz);
		}
	}
}
