package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

/** 
* An exception which occurs when trying to use the DOM. 
*
CDomException
* 
*/
public class CDomException extends CException {


	/**
	 * Codes 1 to 17 follow the DOM exception codes; codes from 101 up are specific to this
	 * library.
	 */
	private static final long serialVersionUID = 3760566399176619060L;

	/* ************************************************************************ */
	/** The Xerces's shortException wrongDocument Exception. */
	public static final short WRONG_DOCUMENT_ERR = 4;
	
	/* ************************************************************************ */
	/* le message suivant est tracé pour une exception à la lecture d'une valeur d'attribut */
	static final String MESS_EXCEP_CANT_GET_ATT = "Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]";
	/* le message suivant est tracé pour une exception à la lecture d'une valeur d'attribut */
	static final String MESS_EXCEP_CANT_GET_ATT_INT = "Can't read int attribut [%s] in node [%s], because [%s]. xmlNode=[%s]";
	/** Le texte d'un noeud ne peut pas être lu. */
	static final String MESS_EXCEP_CANT_GET_TEXT = "Can't read text from node [%s], because [%s]";
	/** La librairie de manip de DOM a un attribut null ou le nom de l'attribut est null. */
	static final String LIB_ATT_NULL = "The attribut name is null.";
	/** Le noeud est null. */
	static final String LIB_ELEMENT_NULL = "The node element is null.";
	/**
	 * Format strings here use %s placeholders and are meant for String.format with as many
	 * arguments as placeholders.
	 */
	static final String LIB_NULL = "null";	
	/** Le noeud ne possede pas l'attribut en question. */
	static final String LIB_NO_ATT = "The attribut %s does'nt exist in tthe node.";
	/** Noeud sans attributs. */
	static final String LIB_NO_ATTS = "The node element does'nt have attribut.";
	/** Noeud sans text. */
	static final String LIB_NO_TEXT = "no sub node text";
	/** Noeud null. */
	static final String LIB_NODE_NULL = "node null";
	/** La valeur de l'attribut trouvé est null. */
	static final String LIB_VALUE_NULL = "the value of of found attribut is null";

	
	
	// ------------------------------------------------------------------------------------------
	// Les codes d'exceptions
	// ------------------------------------------------------------------------------------------



	/** The Xerces's short indexSize Exception. */
	public static final short INDEX_SIZE_ERR = 1;

	/** The Xerces's short domstringSize Exception. */
	public static final short DOMSTRING_SIZE_ERR = 2;

	/** The Xerces's short hierarchyRequest Exception. */
	public static final short HIERARCHY_REQUEST_ERR = 3;

	/** The Xerces's short invalidCharacter Exception. */
	public static final short INVALID_CHARACTER_ERR = 5;

	/** The Xerces's short noDataAllowed Exception. */
	public static final short NO_DATA_ALLOWED_ERR = 6;

	/** The Xerces's short noModificationAllowed Exception. */
	public static final short NO_MODIFICATION_ALLOWED_ERR = 7;

	/** The Xerces's short notFound Exception. */
	public static final short NOT_FOUND_ERR = 8;

	/** The Xerces's short notSupported Exception. */
	public static final short NOT_SUPPORTED_ERR = 9;

	/** The Xerces's short inuseAttribute Exception. */
	public static final short INUSE_ATTRIBUTE_ERR = 10;

	/** The Xerces's short invalidState Exception. */
	public static final short INVALID_STATE_ERR = 11;

	/** The Xerces's short badSyntax Exception. */
	public static final short SYNTAX_ERR = 12;

	/** The Xerces's shortException invalidModification. */
	public static final short INVALID_MODIFICATION_ERR = 13;

	/** The Xerces's shortException namespace. */
	public static final short NAMESPACE_ERR = 14;

	/** The Xerces's short invalidAccess Exception. */
	public static final short INVALID_ACCESS_ERR = 15;

	/** The Xerces's short DomException validationError. */
	public static final short VALIDATION_ERR = 16;

	/** The Xerces's short DomException type Mismatch. */
	public static final short TYPE_MISMATCH_ERR = 17;


	// ---------------------------------------------------------------------------------------
	// my constants

	/** The document can't be parsed. */
	public static final int CANT_PARSE = 101;

	/** The document can't be created. */
	public static final int CANT_CREATE = 102;

	/** The requested item can't be read. */
	public static final int CANT_GET = 103;

	/** You don't call me with the method appendchild of the parent : i am not your child. */
	public static final int NOT_MY_CHILD = 105;

	/** You can't serialize your xmlelement, because it is the root of a document or a fragment */
	public static final int CANT_SERIALIZE = 106;

	/** You are now in control of a parent node with a sub child already defined. */
	public static final int ALREADY_HAVE_CHILD = 107;

	/** You define a attribut value with setIntValue with a parameter that is not number. */
	public static final int NOT_INT_VALUE = 108;
	
	
	/**
	* Constructeur
	*
	* @param  aWhy Description of the Parameter
	*/

	public CDomException(int aWhy) {
		super(aWhy);
	}

	public CDomException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}

	public CDomException(int aWhy, Throwable e) {
		super(aWhy, e);
	}

	public CDomException(int aWhy, Throwable e, String aMessage) {
		super(aWhy, e, aMessage);
	}


	/* ----------------------------------------------------------------------------------- */
	short getShortWhy(){
		// Casting to short is exact only for codes within short range, which covers all codes
		// defined here.
		return (short) getWhy();
	}
	
	/* ----------------------------------------------------------------------------------- */
	public String whyToString(int aWhy){
		// Codes that are not listed, including the unused 104, are named by the parent class.
		switch(aWhy){

		//	------------------------------------------------------------------------------------------
		//	Les codes d'exceptions
		//	------------------------------------------------------------------------------------------
			case INDEX_SIZE_ERR :
				return "INDEX_SIZE_ERR";
			case DOMSTRING_SIZE_ERR :
				return "DOMSTRING_SIZE_ERR";
			case HIERARCHY_REQUEST_ERR :
				return "HIERARCHY_REQUEST_ERR";
			case WRONG_DOCUMENT_ERR :
				return "WRONG_DOCUMENT_ERR";
			case INVALID_CHARACTER_ERR :
				return "INVALID_CHARACTER_ERR";
			case NO_DATA_ALLOWED_ERR :
				return "NO_DATA_ALLOWED_ERR";
			case NO_MODIFICATION_ALLOWED_ERR :
				return "NO_MODIFICATION_ALLOWED_ERR";
			case NOT_FOUND_ERR :
				return "NOT_FOUND_ERR";
			case NOT_SUPPORTED_ERR :
				return "NOT_SUPPORTED_ERR";
			case INUSE_ATTRIBUTE_ERR :
				return "INUSE_ATTRIBUTE_ERR";
			case INVALID_STATE_ERR :
				return "INVALID_STATE_ERR";
			case SYNTAX_ERR :
				return "SYNTAX_ERR";
			case INVALID_MODIFICATION_ERR :
				return "INVALID_MODIFICATION_ERR";
			case NAMESPACE_ERR :
				return "NAMESPACE_ERR";
			case INVALID_ACCESS_ERR :
				return "INVALID_ACCESS_ERR";
			case VALIDATION_ERR :
				return "VALIDATION_ERR";
			case TYPE_MISMATCH_ERR :
				return "TYPE_MISMATCH_ERR";
			case	CDomException.CANT_PARSE: // = 101;
				return "CANT_PARSE";
			case	CDomException.CANT_CREATE: // = 102;
				return "CANT_CREATE";
			case	CDomException.CANT_GET: // = 103;
				return "CANT_GET";
			case	CDomException.NOT_MY_CHILD: // = 105;
				return "NOT_MY_CHILD";
			case	CDomException.CANT_SERIALIZE: // = 106;
				return "CANT_SERIALIZE";
			case	CDomException.ALREADY_HAVE_CHILD: // = 107;
				return "ALREADY_HAVE_CHILD";
			case	CDomException.NOT_INT_VALUE: // = 108;
				return "NOT_INT_VALUE";
			default:
		 	return super.whyToString(aWhy);
		}
	}
}
