/*
 * Models one property of a syndication schema: it is filled from XSD/SME attributes and child
 * elements of a source `xs:element`, and written back as an `xs:element`. The reader calls
 * `setReadedAttribut` for each recognised attribute and `setReadedElement` for each recognised
 * child. These store flags, labels and the raw type text. `getType` later resolves that text
 * through the owning `ISchema` and caches the result. `toXml` rebuilds the element; when the
 * service property `CSchema.SCHEMA_LIGHT` is not "off", false flags are left out.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * @see CSchemaAbstract
 */
public class CSchemaProperty extends CSchemaAbstract {
	
	private boolean pCanDelete;
	private boolean pCanFilter;
	private boolean pCanGet;
	private boolean pCanGroup;
	private boolean pCanPageIndex;
	private boolean pCanPageNext;
	private boolean pCanPagePrevious;
	private boolean pCanPost;
	private boolean pCanPut;
	private boolean pCanSort;
	private boolean pCollection;
	private String pCopiedFrom;
	private boolean pDescriptor;
	private boolean pGlobalId;
	private String pGroupName;
	private boolean pHasUuid;
	private boolean pIdentifier;
	private String pLabel;
	private boolean pLocalized;
	private boolean pMandatory;
	private String pName;
	private boolean pNillable;
	/**
	 * Set to -1 by both constructors, which `toXml` treats as "no precedence", so the attribute is
	 * written only once a value of 0 or more has been set.
	 */
	private int pPrecedence;
	private boolean pReadOnly;
	private CSchemaDefs.ERelationShip pRelationship;
	private CSchemaTypeResource pResourceType;
	/**
	 * Owning schema; `getType` uses it to look up types, and `toXmlType` compares its id with the
	 * type's schema id to decide on a prefix.
	 */
	private final ISchema pSchema;
	private CSchemaType pSchemaResourceType;
	/**
	 * Resolved type; it may be null until `getType` resolves it from `pTypeValue`.
	 */
	private CSchemaType pType;
	/**
	 * Type name as read from the source, with any non-"xs" prefix removed by `setType(ISchema,
	 * String)`.
	 */
	private String pTypeValue;
	private boolean pUniqueKey;
	private boolean pUnsupported;
	/**
	 * True only after an UNSUPPORTED attribute has been read; `toXml` then uses `pUnsupported`
	 * instead of deriving the flag from the type.
	 */
	private boolean hasSetSupported;
	/**
	 * First child element of a RESTRICTION element; `toXml` copies it into the output.
	 */
	private Element restriction;
	private Element pAnnotation;



	// ---------------------------------------------------------------------------------

	/**
	 *
	 * @param aSchema
	 * @param resourceKind
	 * @param name
	 * @param type
	 */
	public  CSchemaProperty (ISchema aSchema, CSchemaResourceKind resourceKind, String name, CSchemaType type) {
		// The kind's type goes into `pSchemaResourceType`, not `pType`; the property's own type is
		// the `type` argument.
		super();
		setSchemaResourceType(resourceKind.getType());
		pName = name;
		pSchema = aSchema;
		pType = type;
		pPrecedence = -1;
	}

	/**
	 *
	 * @param aSchema
	 * @param resourceType
	 */
	protected CSchemaProperty(ISchema aSchema, CSchemaTypeResource resourceType) {
		// Name and type stay null here; they are expected to come from attributes read later, e.g.
		// NAME and TYPE in `setReadedAttribut`.
		super();
		setResourceType(resourceType);
		pSchema = aSchema;
		pPrecedence = -1;
	}

	@Override
	public String getContentType() {
		// A property has no content type of its own, so this always returns null.
		return null;
	}
	
	/**
	 * @return correspondant value.
	 */
	public String getCopiedFrom() {
		return pCopiedFrom;
	}
	
	/**
	 * @return correspondant value.
	 */
	public String getGroupName() {
		return pGroupName;
	}

	/**
	 * @return correspondant value.
	 */
	public String getLabel() {
		return pLabel;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public String getName() { 
		return pName;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public int getPrecedence() {
		return pPrecedence;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public CSchemaDefs.ERelationShip getRelationship() {
		return pRelationship;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public CSchemaTypeResource getResourceType() {
		return pResourceType;
	}
	
	/**
	 * @return correspondant value.
	 */
	public CSchemaType getSchemaResourceType() {
		return pSchemaResourceType;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public CSchemaType getType() {
		// Resolves lazily on first call and caches in `pType`. The suffix of `pTypeValue` picks
		// the schema lookup, and the stripped name is passed on. For example "order--list" tries
		// `findCollection("order")` first, then `findResourceTypeChoice("order", "--list")`.
		if (pType == null) {
			// A "--choice" suffix finds or creates a choice resource type, passing the suffix
			// along.
			if (pTypeValue.endsWith("--choice")) {
				pType = pSchema.findOrCreateResourceTypeChoice(pTypeValue.replace("--choice", ""), "--choice");
			} else if (pTypeValue.endsWith("--list")) {
				pType = pSchema.findCollection(pTypeValue.replace("--list", ""));
				if (pType == null) {
					pType = pSchema.findResourceTypeChoice(pTypeValue.replace("--list", ""), "--list");
				}
			} else if (pTypeValue.endsWith("--type")) {
				// The lowercase "--type" suffix is stripped before the lookup.
				pType = pSchema.findOrCreateResourceType(pTypeValue.replace("--type", ""));
			} else if (pTypeValue.endsWith("-enum")) {
				// Any other suffix falls through to the shared list of built-in types, e.g.
				// "xs:string".
				pType = pSchema.findOrCreateEnum(pTypeValue.replace("--enum", ""));
			} else {
				pType = CListSchemaType.getListSchemaType().forType(pTypeValue);				
			}
		}
		return pType;
	}

	public String getTypeValue() {
		return pTypeValue;
	}

	@Override
	protected void initAttributMatching() {
		super.initAttributMatching();
		// Registers with the base class's match list the XSD and SME attribute definitions this
		// property recognises; the base class uses this list when it reads a source element.
		pListAttributMatch.add(CSchemaDefs.EXsd.NAME);
		pListAttributMatch.add(CSchemaDefs.EXsd.TYPE);
		pListAttributMatch.add(CSchemaDefs.EXsd.MINOCCURS);
		pListAttributMatch.add(CSchemaDefs.EXsd.MAXOCCURS);
		pListAttributMatch.add(CSchemaDefs.EXsd.NILLABLE);
		pListAttributMatch.add(CSchemaDefs.ESme.LABEL);
		pListAttributMatch.add(CSchemaDefs.ESme.CANGET);
		pListAttributMatch.add(CSchemaDefs.ESme.CANPOST);
		pListAttributMatch.add(CSchemaDefs.ESme.CANPUT);
		pListAttributMatch.add(CSchemaDefs.ESme.CANDELETE);
		pListAttributMatch.add(CSchemaDefs.ESme.CANSORT);
		pListAttributMatch.add(CSchemaDefs.ESme.CANFILTER);
		pListAttributMatch.add(CSchemaDefs.ESme.CANGROUP);
		pListAttributMatch.add(CSchemaDefs.ESme.PRECEDENCE);
		pListAttributMatch.add(CSchemaDefs.ESme.GROUPNAME);
		pListAttributMatch.add(CSchemaDefs.ESme.MANDATORY);
		pListAttributMatch.add(CSchemaDefs.ESme.ISREADONLY);
		pListAttributMatch.add(CSchemaDefs.ESme.ISUNIQUEKEY);
		pListAttributMatch.add(CSchemaDefs.ESme.ISGLOBALID);
		pListAttributMatch.add(CSchemaDefs.ESme.ISLOCALIZED);
		pListAttributMatch.add(CSchemaDefs.ESme.UNSUPPORTED);
		pListAttributMatch.add(CSchemaDefs.ESme.ISIDENTIFIER);
		pListAttributMatch.add(CSchemaDefs.ESme.ISDESCRIPTOR);
		pListAttributMatch.add(CSchemaDefs.ESme.COPIEDFROM);
		pListAttributMatch.add(CSchemaDefs.ESme.ISCOLLECTION);
		pListAttributMatch.add(CSchemaDefs.ESme.RELATIONSHIP);
		pListAttributMatch.add(CSchemaDefs.ESme.HASUUID);
		pListAttributMatch.add(CSchemaDefs.ESme.CANPAGENEXT);
		pListAttributMatch.add(CSchemaDefs.ESme.CANPAGEINDEX);
		pListAttributMatch.add(CSchemaDefs.ESme.CANPAGEPREVIOUS);
	}

	@Override
	protected void initElementMatching() {
		super.initElementMatching();
		// Only annotation and restriction children are matched; `setReadedElement` stores the
		// first element inside each.
		pListElementMatch.add(CSchemaDefs.EXsd.ANNOTATION);
		pListElementMatch.add(CSchemaDefs.EXsd.RESTRICTION);
	}


	/** 
	 * @return correspondant value.
	 */
	public boolean isCanDelete() {
		return pCanDelete;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isCanFilter() {
		return pCanFilter;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isCanGet() {
		return pCanGet;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isCanGroup() {
		return pCanGroup;
	}

	public boolean isCanPageIndex() {
		return pCanPageIndex;
	}

	public boolean isCanPageNext() {
		return pCanPageNext;
	}

	public boolean isCanPagePrevious() {
		return pCanPagePrevious;
	}

	/** 
	 * @return correspondant value.
	 */
	public boolean isCanPost() {
		return pCanPost;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isCanPut() {
		return pCanPut;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isCanSort() {
		return pCanSort;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isCollection() {
		return pCollection;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isDescriptor() {
		return pDescriptor;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isGlobalId() {
		return pGlobalId;
	}

	public boolean isHasUuid() {
		return pHasUuid;
	}

	/** 
	 * @return correspondant value.
	 */
	public boolean isIdentifier() {
		return pIdentifier;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isLocalized() {
		return pLocalized;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isMandatory() {
		return pMandatory;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isNillable() {
		return pNillable;
	}

	/** 
	 * @return correspondant value.
	 */
	public boolean isReadOnly() {
		return pReadOnly;
	}

	/** 
	 * @return correspondant value.
	 */
	public boolean isUniqueKey() {
		return pUniqueKey;
	}
	
	/** 
	 * @return correspondant value.
	 */
	public boolean isUnsupported() {
		return pUnsupported;
	}
	
	/** 
	 * @param canDelete
	 */
	public void setCanDelete(boolean canDelete) {
		pCanDelete = canDelete;
	}
	
	/** 
	 * @param canFilter
	 */
	public void setCanFilter(boolean canFilter) {
		pCanFilter = canFilter;
	}
	
	/** 
	 * @param canGet
	 */
	public void setCanGet(boolean canGet) {
		pCanGet = canGet;
	}
	
	/** 
	 * @param canGroup
	 */
	public void setCanGroup(boolean canGroup) {
		pCanGroup = canGroup;
	}

	public void setCanPageIndex(boolean pCanPageIndex) {
		this.pCanPageIndex = pCanPageIndex;
	}

	public void setCanPageNext(boolean pCanPageNext) {
		this.pCanPageNext = pCanPageNext;
	}

	public void setCanPagePrevious(boolean pCanPagePrevious) {
		this.pCanPagePrevious = pCanPagePrevious;
	}

	/** 
	 * @param canPost
	 */
	public void setCanPost(boolean canPost) {
		pCanPost = canPost;
	}
	
	/** 
	 * @param canPut
	 */
	public void setCanPut(boolean canPut) {
		pCanPut = canPut;
	}
	
	/** 
	 * @param canSort
	 */
	public void setCanSort(boolean canSort) {
		pCanSort = canSort;
	}
	
	/** 
	 * @param isCollection
	 */
	public void setCollection(boolean isCollection) {
		pCollection = isCollection;
	}

	/**
	 * @param copiedFrom
	 */
	public void setCopiedFrom(String copiedFrom) {
		pCopiedFrom = copiedFrom;
	}
	
	/** 
	 * @param descriptor
	 */
	public void setDescriptor(boolean descriptor) {
		pDescriptor = descriptor;
	}
	
	/** 
	 * @param isGlobalId
	 */
	public void setGlobalId(boolean isGlobalId) {
		pGlobalId = isGlobalId;
	}

	public void setGroupName(String groupName) {
		pGroupName = groupName;
	}

	public void setHasUuid(boolean pHasUuid) {
		this.pHasUuid = pHasUuid;
	}

	/** 
	 * @param aBool
	 */
	public void setIdentifier(Boolean aBool) {
		// The argument is auto-unboxed into a primitive field, so a null Boolean throws
		// `NullPointerException`.
		pIdentifier = aBool;
	}

	/**
	 *
	 * @param label
	 */
	public void setLabel(String label) {
		pLabel = label;
	}
	
	/** 
	 * @param isLocalized
	 */
	public void setLocalized(boolean isLocalized) {
		pLocalized = isLocalized;
	}
	
	/** 
	 * @param mandatory
	 */
	public void setMandatory(boolean mandatory) {
		pMandatory = mandatory;
	}

	/**
	 *
	 * @param name
	 */
	public void setName(String name) {
		pName = name;
	}
	
	/** 
	 * @param isNillable
	 */
	public void setNillable(boolean isNillable) {
		pNillable = isNillable;
	}

	public void setPrecedence(int precedence) {
		pPrecedence = precedence;
	}

	@Override
	protected void setReadedAttribut (final Attr aElt, final Object aDef) {
		super.setReadedAttribut(aElt, aDef);
		// Dispatches on the definition enum after the base class has handled the attribute.
		// Boolean values go through `Boolean.parseBoolean`, so only "true" in any case gives true;
		// anything else, including "1", gives false.
		if (aDef instanceof CSchemaDefs.EXsd) {
			if (aDef == CSchemaDefs.EXsd.NAME) {
				setName(aElt.getTextContent());
			} else if (aDef == CSchemaDefs.EXsd.TYPE) {
				// The type text is stored raw and only resolved when `getType` is first called.
				setType(pSchema, aElt.getValue());
			} else if (aDef == CSchemaDefs.EXsd.NILLABLE) {	
				setNillable(Boolean.parseBoolean(aElt.getValue()));
			}
		} else if (aDef instanceof CSchemaDefs.ESme) {
			if (aDef == CSchemaDefs.ESme.LABEL) {
				setLabel(aElt.getValue());
			} else if (aDef == CSchemaDefs.ESme.RELATIONSHIP) {
				setRelationship(aElt.getTextContent());
			} else if (aDef == CSchemaDefs.ESme.CANGET) {
				setCanGet(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.CANPOST) {
				setCanPost(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.CANPUT) {
				setCanPut(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.CANDELETE) {
				setCanDelete(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.CANSORT) {
				setCanSort(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.CANGROUP) {
				setCanGroup(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.CANFILTER) {
				setCanFilter(Boolean.parseBoolean(aElt.getTextContent()));
			} else if(aDef == CSchemaDefs.ESme.PRECEDENCE) {
				// A non-numeric value makes `Integer.parseInt` throw `NumberFormatException`, and
				// the exception is not caught here.
				setPrecedence(Integer.parseInt(aElt.getTextContent()));
			} else if(aDef == CSchemaDefs.ESme.GROUPNAME) {
				setGroupName(aElt.getValue());
			} else if(aDef == CSchemaDefs.ESme.MANDATORY) {
				setMandatory(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.ISREADONLY) {
				setReadOnly(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.ISUNIQUEKEY) {
				setUniqueKey(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.ISGLOBALID) {
				setGlobalId(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.ISLOCALIZED) {
				setLocalized(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.UNSUPPORTED) {
				setUnsupported(Boolean.parseBoolean(aElt.getTextContent()));
				// Records that the flag came from the source, so `toXml` writes it as read rather
				// than deriving it from the type's resource kind.
				hasSetSupported = true;
			} else if (aDef == CSchemaDefs.ESme.ISIDENTIFIER) {
				setIdentifier(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.ISDESCRIPTOR) {
				setDescriptor(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.COPIEDFROM) {
				setCopiedFrom(aElt.getValue());
			} else if (aDef == CSchemaDefs.ESme.ISCOLLECTION) {
				setCollection(Boolean.parseBoolean(aElt.getTextContent()));
			} else if (aDef == CSchemaDefs.ESme.HASUUID) {
				setHasUuid(Boolean.parseBoolean(aElt.getTextContent()));
			}
		}
	}

	@Override
	protected void setReadedElement (final Element aElt, final Object aDef) {
		super.setReadedElement(aElt, aDef);
		// If the child has no element inside it, the earlier annotation or restriction is kept
		// unchanged.
		if (aDef == CSchemaDefs.EXsd.ANNOTATION) {
			// Only the first child element is kept; text nodes such as whitespace are skipped.
			if (firstChildElement(aElt) != null) {
				pAnnotation = firstChildElement(aElt);
			}
		} else if (aDef == CSchemaDefs.EXsd.RESTRICTION) {
			if (firstChildElement(aElt) != null) {
				this.restriction = firstChildElement(aElt);
			}
		}
	}

	/**
	 * Walks the direct children in document order and returns the first Element, or null if there
	 * is none; text and comment nodes are skipped.
	 */
	private static Element firstChildElement(final Element aElt) {
		for (Node n = aElt.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	
	public void setReadOnly(boolean isReadOnly) {
		pReadOnly = isReadOnly;
	}
				
	/**
	 * ASSOCIATION;CHILD;PARENT;REFERENCE;   
	 * @param aValue
	 */
	public void setRelationship(String aValue) {
		// Matches the value against each constant's `toString()` ignoring case, e.g. "child" gives
		// CHILD. A null or unknown value leaves `pRelationship` unchanged.
		if (CSchemaDefs.ERelationShip.ASSOCIATION.toString().equalsIgnoreCase(aValue)) {
			pRelationship = CSchemaDefs.ERelationShip.ASSOCIATION;
		} else if (CSchemaDefs.ERelationShip.CHILD.toString().equalsIgnoreCase(aValue)) {
			pRelationship = CSchemaDefs.ERelationShip.CHILD;
		} else if (CSchemaDefs.ERelationShip.PARENT.toString().equalsIgnoreCase(aValue)) {
			pRelationship = CSchemaDefs.ERelationShip.PARENT;
		} else if (CSchemaDefs.ERelationShip.REFERENCE.toString().equalsIgnoreCase(aValue)) {
			pRelationship = CSchemaDefs.ERelationShip.REFERENCE;
		}
	}

	/**
	 *
	 * @param pResourceType
	 */
	public void setResourceType (CSchemaTypeResource pResourceType) {
		this.pResourceType = pResourceType;
	}

	/**
	 *
	 * @param pSchemaResourceType
	 */
	public void setSchemaResourceType (CSchemaType pSchemaResourceType) {
		this.pSchemaResourceType = pSchemaResourceType;
	}
	
	/**
	 * 
	 * @param type
	 */
	public void setType(CSchemaType type) {
		pType = type;
	}

	/**
	 * Stores the type name, stripping a non-"xs" namespace prefix.
	 * @param aSchema
	 * @param aValue
	 */
	public void setType(ISchema aSchema, String aValue) {
		// Example: "sme:order--type" becomes "order--type", while "xs:string" and an unprefixed
		// "order" are kept as given. Only the text after the first colon is kept.
		if(aValue.contains(":")  && !aValue.contains("xs:")) {
			pTypeValue = aValue.substring(aValue.indexOf(":") + 1);
		} else {
			pTypeValue = aValue;
		}
	}

	public void setTypeValue(String pTypeValue) {
		this.pTypeValue = pTypeValue;
	}

	/** 
	 * @param isUniqueKey
	 */
	public void setUniqueKey(boolean isUniqueKey) {
		pUniqueKey = isUniqueKey;
	}

	/** 
	 * @param unsupported
	 */
	public void setUnsupported(boolean unsupported) {
		pUnsupported = unsupported;
	}
	
	@Override
	public Element toXml(CXDomUtils doc) {
		// Reads the schema-light switch from the service configuration of the context.
		final String aOnOffProp = getX3Context().getServiceConfig().getProperty(CSchema.SCHEMA_LIGHT);
		boolean show = false;

		// Full output only when the property is exactly "off". With null or any other value,
		// boolean attributes are written only when true; for example a false `pCanGet` is omitted,
		// but with "off" it appears as "false".
		if (aOnOffProp != null && aOnOffProp.equals("off")) {
			show = true;
		}

		final Element wElt = doc.getDom().createElementNS(CSchemaDefs.EXsd.ELEMENT.getNameSpace(), CSchemaDefs.EXsd.ELEMENT.getNodeName()) ;
		this.setAttributStringToElement(wElt, CSchemaDefs.EXsd.NAME, this.pName);
		this.toXmlType(wElt, doc);
		// Occurrence bounds are fixed at 0..1 whatever was read from the source.
		this.setAttributStringToElement(wElt, CSchemaDefs.EXsd.MINOCCURS, "0");
		this.setAttributStringToElement(wElt, CSchemaDefs.EXsd.MAXOCCURS, "1");
		if (show || this.pNillable) {
			this.setAttributStringToElement(wElt, CSchemaDefs.EXsd.NILLABLE, Boolean.toString(this.pNillable));
		}
		this.setAttributStringToElement(wElt, CSchemaDefs.ESme.LABEL, this.pLabel);
		if (show || this.pCanPageIndex) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANPAGEINDEX, Boolean.toString(this.pCanPageIndex));
		}
		if (show || this.pCanPageNext) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANPAGENEXT, Boolean.toString(this.pCanPageNext));
		}
		if (show || this.pCanPagePrevious) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANPAGEPREVIOUS, Boolean.toString(this.pCanPagePrevious));
		}
		if (show || this.pCanGet) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANGET, Boolean.toString(this.pCanGet));
		}
		if (show || this.pCanPost) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANPOST, Boolean.toString(this.pCanPost));
		}
		if (show || this.pCanPut) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANPUT, Boolean.toString(this.pCanPut));
		}
		if (show || this.pCanDelete) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANDELETE, Boolean.toString(this.pCanDelete));
		}
		if (show || this.pCanSort) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANSORT, Boolean.toString(this.pCanSort));
		}
		if (show || this.pCanFilter) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANFILTER, Boolean.toString(this.pCanFilter));
		}
		if (show || this.pCanGroup) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.CANGROUP, Boolean.toString(this.pCanGroup));
		}
		// Skips the default -1, so precedence 0 is written but an unset precedence is not.
		if (this.pPrecedence >= 0) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.PRECEDENCE, Integer.toString(this.pPrecedence));
		}
		// Null or empty group names are omitted.
		if (this.pGroupName != null && this.pGroupName.length() != 0) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.GROUPNAME, this.pGroupName);
		}
		if (this.pHasUuid) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.HASUUID, Boolean.toString(this.pHasUuid));
		}
		if (show || this.pMandatory){
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.MANDATORY, Boolean.toString(this.pMandatory));
		}
		if (show || this.pReadOnly) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.ISREADONLY, Boolean.toString(this.pReadOnly));
		}
		if (show || this.pUniqueKey) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.ISUNIQUEKEY, Boolean.toString(this.pUniqueKey));
		}
		if (show || this.pGlobalId) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.ISGLOBALID, Boolean.toString(this.pGlobalId));
		}
		if (show || this.pLocalized) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.ISLOCALIZED, Boolean.toString(this.pLocalized));
		}

		// Three sources in order: an explicitly read flag, then an unsupported resource kind of a
		// resource type, then the resource type that a collection type names. In the last two
		// cases the attribute is written only when it is true.
		if(this.hasSetSupported) {
			if(show || this.pUnsupported) {
				this.setAttributStringToElement(wElt, CSchemaDefs.ESme.UNSUPPORTED, Boolean.toString(this.pUnsupported));
			}
		} else if(this.getType() instanceof  CSchemaTypeResource
				&& ((CSchemaTypeResource)this.getType()).getResourceKind() != null
				&& ((CSchemaTypeResource)this.getType()).getResourceKind().isUnsupported()) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.UNSUPPORTED, Boolean.toString(((CSchemaTypeResource)this.getType()).getResourceKind().isUnsupported()));
		} else if (this.getType() instanceof CSchemaTypeCollection) {
			final CSchemaTypeCollection col = (CSchemaTypeCollection)this.getType();
			// Looks up the resource type with the collection's own name in the collection's
			// schema.
			final CSchemaTypeResource type = col.getSchema().findResourceType(col.getName());
			if (type.getResourceKind() != null && type.getResourceKind().isUnsupported()){
				this.setAttributStringToElement(wElt, CSchemaDefs.ESme.UNSUPPORTED, Boolean.toString(type.getResourceKind().isUnsupported()));
			}

		}

		if (show || this.pIdentifier) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.ISIDENTIFIER, Boolean.toString(this.pIdentifier));
		}
		if (show || this.pDescriptor) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.ISDESCRIPTOR, Boolean.toString(this.pDescriptor));
		}
		
		if (this.pCopiedFrom != null && this.pCopiedFrom.length() != 0) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.COPIEDFROM, this.pCopiedFrom);
		}
		if (show || this.pCollection) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.ISCOLLECTION, Boolean.toString(this.pCollection));
		}
		if (this.pRelationship != null) {
			this.setAttributStringToElement(wElt, CSchemaDefs.ESme.RELATIONSHIP, this.pRelationship.toString());
		}

		if (this.restriction != null) {
			// A copy of the restriction element read from the source is imported into the output
			// document and appended.
			wElt.appendChild(doc.getDom().importNode(this.restriction, true));
		}

		return wElt;
	}

	/**
	 * @param wElt
	 * @param doc
	 */
	protected void toXmlType(final Element wElt, CXDomUtils doc) {
		// Reads the field directly rather than through `getType`, so no lookup happens here, and
		// nothing is written while `pType` is null.
		if (pType != null) {
			final String aType = pType.getReferenceName();
			// A type from another schema is prefixed with that schema's id, e.g. "other:order"; a
			// type from this schema uses the bare reference name.
			if(pType != null && pType.getSchema() != null && !pType.getSchema().getId().equalsIgnoreCase(this.pSchema.getId())) {
				this.setAttributStringToElement(wElt, CSchemaDefs.EXsd.TYPE, pType.getSchema().getId() + ":" + aType);
			} else {
				this.setAttributStringToElement(wElt, CSchemaDefs.EXsd.TYPE, aType);
			}
		}
	}

}
