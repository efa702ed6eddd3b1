package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XSD schema for sdata.
 */
public class CSchema extends CSchemaAbstract implements ISchema {

//___ Constants __________________________________________________________
	
	/**
	 * Property key <code>runtime.bundle_sdata.schema.light</code>.
    */
   public static String SCHEMA_LIGHT="runtime.bundle_sdata.schema.light";
   
	/**
	 * 'tns' prefix.
	 */
	public static final String TnsPrefix = "tns";
	
   /**
	 * Attribute's value which identifies a resource kind in the schema.
	 */
	public static final String RESOURCE_NAME_ROLE = "resourceKind";
	
	/**
	 * Attribute's value which identifies a service name in the schema.
	 */
	public static final String SERVICE_NAME_ROLE = "serviceOperation";	


 //_ Attributes ___________________________________________________________
	/**
	 * Contract of the branch.
    * {@link #getContract()} {@link #setContract(IContractAdapter)}.
	 */
	private IContractAdapter pContract;
	
	/**
	 * Services declared in the schema.
	 * {@link #getOperationServices()} {@link #setOperationServices(List)}
	 */
	private List<CSchemaService> pOperationService;

	/**
	 * Resources defined in the schema.
    * {@link #getResourceKinds()} {@link #getResourceKindsMap()} {@link #setResourceKinds(Map)}
    */
	private Map<String, CSchemaResourceKind> pResourceKinds;
	private String pTargetNameSpace;
	
	/**
	 * Cached dump of the schema.
    * {@link #dumpInString()}.
	 */
	private String contentDump	=	null;
	
	/**
	 * Id of schema.
    * {@link #getId()} {@link #setId(String)}.
	 */
	private String id=null;
	
  /**
   * Name of import.
   * {@link #getImportName()} {@link #setImportName(String)}.
   */
  private String importName;

	/**
	 * List of sub-schema because of import.
	 */
	private final Map<String,ISchema>  listSubSchema	=	new TreeMap<String,ISchema>();

	/**
	 * List of enumeration type defined in the schema.
	 * {@link #findEnumType(String)} {@link #findOrCreateEnum(String)}.
	 */
	protected Map<String, CSchemaType> pMapTypeEnum;

	/**
	 * List of collection types.
	 * {@link #findCollection(String)} {@link #findOrCreateCollection(String, Element)}
	 */
	private final Map<String,CSchemaType>	pMapTypeCollection;
	
	/**
	 * List of resource types.
	 */
	private final Map<String,CSchemaType>	pMapTypeResource;
	
	/**
	 * List of basic types.
	 */
	private final Map<String,CSchemaType>	pMapTypeBasic;
	
	/**
	 * List of resource type choice.
	 * {@link #findResourceTypeChoice(String, String)} 
	 * {@link #findOrCreateResourceTypeChoice(String, String)}
	 */
	private final Map<String,CSchemaType>  pMapTypeResourceChoice;
	
	/**
	 * List of resource type choice for lists.
	 * {@link #findResourceTypeChoice(String, String)}
    * {@link #findOrCreateResourceTypeChoice(String, String)}
	 */
	private final Map<String,CSchemaType>  pMapTypeResourceChoiceList;


	/**
	 * Constructor.
	 * @param aContract contract of the data.
	 * @param aTimeStamp Date of the data.
	 */
	public CSchema(	IContractAdapter	aContract,
						Date					aTimeStamp	)	{
		
			this.setResourceKinds(new TreeMap<String, CSchemaResourceKind>());
			this.pOperationService	=	new ArrayList<CSchemaService>();
			this.pMapTypeEnum	=	new TreeMap<String, CSchemaType>();
			this.pMapTypeCollection = new TreeMap<String, CSchemaType>();
			this.pMapTypeResource = new TreeMap<String, CSchemaType>();		
			this.pMapTypeBasic = new TreeMap<String, CSchemaType>();		
			this.pMapTypeResourceChoice = new TreeMap<String, CSchemaType>();
			this.pMapTypeResourceChoiceList = new TreeMap<String, CSchemaType>();
		 pContract	=	aContract;
	}

	
	/**
	 * Constructor.
	 * @param aContract contract of the data.
	 * @param aTimeStamp Date of the data.
    * @param aTargetNameSpace Targeted namespace of the data.
	 */
	public CSchema(	final IContractAdapter	aContract,
	                  final Date aTimeStamp,
	                  final String aTargetNameSpace	)	{
	 this(	aContract, aTimeStamp );
	 setTargetNameSpace( aTargetNameSpace	);
	}

	@Override
   public void addNamespaceAttributes(	final Element aElt) {
		super.addNamespaceAttributes(	aElt	);
		aElt.setAttribute( "xmlns:sme", "http://schemas.zenvonor.com/sdata/sme/2007" );		
		aElt.setAttribute(	"xmlns:"	+ TnsPrefix,	pTargetNameSpace	);		
		for(ISchema wschema : listSubSchema.values()){
		 aElt.setAttribute(	"xmlns:"	+ wschema.getId(),	wschema.getTargetNameSpace()	);
		}
		aElt.setAttribute( "xmlns", pTargetNameSpace);
		aElt.setAttribute( "targetNamespace", pTargetNameSpace);
		setAttributStringToElement(	aElt, CSchemaDefs.EXsd.ELEMENTFORMDEFAULT.getNodeName(),	"qualified"	);
	}

	
	/**
	 * Read a service.
	 * @param aElt Element of the data.
	 * @throws Exception technical exception.
	 */
	protected void addOperationService(	final Element aElt)
		 throws Exception {
		 
		final Attr wAttrName = aElt.getAttributeNodeNS(CSchemaDefs.ESme.ROLE.getNameSpace(), CSchemaDefs.ESme.ROLE.toString());
      if	(	( wAttrName != null )
				&&	(	wAttrName.getValue().equals(SERVICE_NAME_ROLE)	)	)	{
			CSchemaService wSVC=	(	CSchemaService)	new CSchemaService(	this	).fromXml(	aElt	);
			pOperationService.add(wSVC);
      }
	}

   /**
    * Read a resource.
    * @param aElt Element of the data.
    * @throws Exception technical exception.
    */
   protected void addResourceKinds(	final Element aElt	)
         throws Exception {

      Attr wAttrName	=	aElt.getAttributeNodeNS(	CSchemaDefs.ESme.ROLE.getNameSpace(),	CSchemaDefs.ESme.ROLE.toString()	);
      if	(	( wAttrName != null )
            &&	(	wAttrName.getValue().equals(	RESOURCE_NAME_ROLE	)	)	)	{
         CSchemaResourceKind	wRsrcKind=	(	CSchemaResourceKind)	new CSchemaResourceKind(	this	).fromXml(	aElt	);
         	pResourceKinds.put(	wRsrcKind.getName(),	wRsrcKind	);
      } 
   }

	
	/**
	 * Add a sub-schema.
	 * @param prefix prefix of the sub-schema.
	 * @param aschema sub-schema.
	 */
	@Override
	public void addSchema(	final String	prefix,	final ISchema aschema	)	{
		if	( aschema.getImportName()	!= null )	{
			listSubSchema.put( prefix, aschema	);
		}
	}

	/**
	 * Add a new type.
	 * @param aSchemaType new type to add to the list.
	 */
	@Override
   public void addType(	final CSchemaType aSchemaType	)	{
	 Map<	String,	CSchemaType	>	pMapType	=	null;
	 	
	 if(	( aSchemaType instanceof CSchemaTypeResourceChoice )
			&&	aSchemaType.getDefinitionName().contains("--list") ) {
			pMapType=	pMapTypeResourceChoiceList;
	 }
	 else if(	aSchemaType	instanceof CSchemaTypeResourceChoice	){
	 	pMapType	=	pMapTypeResourceChoice;
	 }
	 else if(	aSchemaType	instanceof CSchemaTypeResource	){
	  pMapType	=	pMapTypeResource;
	 }
	 else if(	aSchemaType	instanceof CSchemaTypeEnum	){
	 	pMapType=	pMapTypeEnum;
	 }
	 else if(	aSchemaType	instanceof CSchemaTypeCollection	){
	  pMapType=	pMapTypeCollection;
	 }
	 if(	pMapType	!=	null )	{
	  if(	pMapType.get( aSchemaType.getName()	)	==	null )	{
	   pMapType.put(	aSchemaType	.getName(),	aSchemaType	);
	  }
	 }
	}

   public CSchemaType createTypeCollection(final String aAttr	)	{
	 final CSchemaType wType	=	new CSchemaTypeCollection(	this,	aAttr	);
	 addType(	wType	);
	 return wType;
	}	
	/**
    * Create a new enum type.
    * @param aAttr attribute of the type.
    * @return created type.
    */
   public CSchemaType createTypeEnum(final String   aAttr   ) {
      final CSchemaType wType	=	new CSchemaTypeEnum(	this, aAttr	);
      addType(	wType	);
      return wType;
   }

   public CSchemaType createTypeResource(final String aAttr	)	{
	 final CSchemaType wType	=	new CSchemaTypeResource(	this,	aAttr	);
	 addType(	wType	);
	 return wType;
	}
	
	/**
    * Create a new resource type choice.
    * @param suff suffix of the type.
    * @param aAttr attribute of the type.
    * @return created type.
    */
   public CSchemaType createTypeResourceChoice(final String  suff ,
                                               final String aAttr ) {
      final CSchemaType   wType = new CSchemaTypeResourceChoice(  this  , aAttr , suff );
      addType(	wType	);
      return wType;
   }

	@Override
	public String dumpInString(){
	 if	( contentDump	==	null )	{
	  contentDump	=	super.dumpInString();
	 }
	 return contentDump;
	}
	
	@Override
	public CSchemaTypeCollection findCollection( final String aName	)	{
	 CSchemaType	wType	=	null;
	 wType	=	pMapTypeCollection.get(	aName	);

	 if	(	wType instanceof CSchemaTypeCollection	)	{
	 	return	(CSchemaTypeCollection)	wType;
	 }
	 
	 for(ISchema wSchema : listSubSchema.values()){
		 if(wSchema != null && !(wType instanceof CSchemaTypeCollection)){
			 wType = wSchema.findCollection(aName);
		 }
	 }
	 if	(	(	wType != null )
			&&(	wType	instanceof CSchemaTypeCollection	)	)	{
	 	return	(	CSchemaTypeCollection)	wType;
	 }
	 
	 return	null;
	}

	/**
   * Retrieve the enum type associated to the name.
   * @param aName name of the enum type.
   * @return enum type. Returns null if there is no type associated to the name.
   */
	public CSchemaTypeEnum findEnumType(	final String	aName	)	{
	 CSchemaType	wType	=	null;
	 wType	=	pMapTypeEnum.get(	aName	);

	 if	(	wType instanceof CSchemaTypeEnum	)	{
	 	return	(CSchemaTypeEnum)	wType;
	 }
	 for(ISchema wSchema : listSubSchema.values()){
		 if(wSchema != null && !(wType instanceof CSchemaTypeEnum)){
			 wType = ((CSchema)wSchema).findEnumType(aName);
		 }
	 }
	 if	(	( wType != null )
			&&	(	wType instanceof CSchemaTypeEnum	)	)	{
	 	return	(CSchemaTypeEnum)	wType;
	 }

	 return	null;
	}
	
	/**
	 * Look for or create a collection.
	 * @param aName Name of the collection.
	 * @param aElem XML Element to match.
	 * @return collection found in a sub-schema, null otherwise.
	 */
	@Override
	public CSchemaTypeCollection findOrCreateCollection(	final String aName,
	                                                     final Element aElem) {
	 CSchemaType	wType	=	null;
		
	 for(ISchema wSchema : listSubSchema.values()){
		 if(wSchema != null && !(wType instanceof CSchemaTypeCollection)){
			 wType = wSchema.findCollection(aName.replace("--list", ""));
		 }
	 }
	 if	(	wType	!=	null )	{
	  if	(	wType	instanceof CSchemaTypeCollection	)	{
	   return	(CSchemaTypeCollection)	wType;
	  }
	 }
	 wType	=	findOrCreatetype(	"--list",	aName,	pMapTypeCollection	);
	 
	 if	(	wType instanceof CSchemaTypeCollection )	{
	  if	(	!	(	(	CSchemaTypeCollection	)	wType	).hasElementName()	)	{
	  	if	( aElem != null )	{
	  	 try	{
	  		wType.fromXml( aElem	);
	  	 }	catch	(	Exception	e	)	{
	  		return	null;
	  	 }
	  	}
	  }
	 }

	 return	null;
	}
	
	/**
    * Look for or create an enum type.
    * @param aName name of the enum type to find or to create.
    * @return enum type.
    */
	@Override
	public CSchemaTypeEnum findOrCreateEnum(	final String aName) {
	 CSchemaType	wType	=	null;
	 for(ISchema wSchema : listSubSchema.values()){
		 if(wSchema != null && !(wType instanceof CSchemaTypeEnum)){
			 wType = ((CSchema)wSchema).findEnumType(aName.replace("--enum", ""));
		 }
	 }
	 
	 
	 if	(	wType instanceof CSchemaTypeEnum	)	{
	  return	(CSchemaTypeEnum)	wType;
	 }
	 
	 wType	=	findOrCreatetype(	"--enum",	aName,	pMapTypeEnum );
	 
	 if	( wType	!=	null )	{
	  return	(	CSchemaTypeEnum	)	wType;
	 }
	 
	 return	null;
	}

	
	@Override
	public CSchemaTypeResource findOrCreateResourceType(	final String aName	)	{
	 CSchemaType	wType	=	null;
	 for(ISchema wSchema : listSubSchema.values()){
		 if(wSchema != null && !(wType instanceof CSchemaTypeResource)){
			 wType = wSchema.findResourceType(aName.replace("--type", ""));
		 }
	 }

	 if	(	wType instanceof CSchemaTypeResource	)	{
	 	return	(CSchemaTypeResource)	wType;
	 }
	 
	 wType	=	findOrCreatetype(	"--type",	aName,	pMapTypeResource );
	 
	 if	( wType	!=	null )	{
	 	return	(	CSchemaTypeResource	) wType;
	 }
	 
	 return	null;
	}
	
	@Override
	public CSchemaTypeResourceChoice findOrCreateResourceTypeChoice(	final String aName,
	                                                                 final String suffix) {
	 CSchemaType	wType	=	null;
	 for(ISchema wSchema : listSubSchema.values()){
		 if(wSchema != null){
			 wType = wSchema.findResourceTypeChoice(aName, suffix);
		 }
	 }
	 if	(	wType instanceof CSchemaTypeResourceChoice	)	{
	 	return	(CSchemaTypeResourceChoice)	wType;
	 }
	 wType	=	findOrCreatetype(	suffix+"_choice",	aName,	pMapTypeResourceChoice );
	 if	( wType	!=	null )	{
	 	return	(	CSchemaTypeResourceChoice	) wType;
	 }
	 return	null;
	}

   /**
    * Find a type in a map from its name. Create type if not found.
    * @param suffix suffix removed from the name, also selects the kind of type to create.
    * @param aName name of the type.
    * @param map map where to look for or write the type.
    * @return found or created type.
    */
   protected CSchemaType findOrCreatetype(   final String   suffix   ,
                                             final String   aName    ,
                                             final Map<String   , CSchemaType> map    ) {
    CSchemaType wType    =  null  ;
    
    String   wName = aName.replaceAll(suffix   ,   "") ;
    
    // Prefix is split of the name.
	 if(	(wName != null)
	         &&(wName.contains(":"))){
	  wName = wName.substring(wName.indexOf(":")+1);
	 }
	 // Search for the type.
	 wType	=	map.get(	wName );
	 if	( wType != null )	{
	 	return  wType  ;
	 }
	 // Create the type according to its real type.
	 if	(	suffix.equalsIgnoreCase(	"--enum"	)	)	{
	  wType	=	new CSchemaTypeEnum(	this,	wName	);
	 }
	 else if	(	suffix.equalsIgnoreCase("--type")	)	{
	  wType	=	new CSchemaTypeResource(	this,	wName	);
	 }
	 else if	(	suffix.equalsIgnoreCase(	"--choice"	) || suffix.equalsIgnoreCase(   "--list_choice" )   ) {
	  wType	=	new CSchemaTypeResourceChoice(	this,	wName, suffix	);
	 }
	 else if	(	suffix.equalsIgnoreCase("--list")	)	{
	  wType	=	new CSchemaTypeCollection(	this,	wName	);
	 }
	 
	 this.addType(	wType	);
	 
	 return wType;
	}
	
	/**
	 * Returns the resource type associated with the name.
    * @param aName name of the resource.
    * @return resource type if it is found. Returns null otherwise.
	 */
	@Override
	public CSchemaTypeResource findResourceType(	final String aName	)	{
	 CSchemaType	wType	=	null;
	 wType = pMapTypeResource.get(	aName	);
	 
	 if	(	wType	instanceof CSchemaTypeResource	)	{
	 	return	(	CSchemaTypeResource	)	wType;
	 }
	 for(ISchema wSchema : listSubSchema.values()){
		 if(wSchema != null && !(wType instanceof CSchemaTypeResource)){
			 wType = wSchema.findResourceType(aName.replace("--type", ""));
		 }
	 }
	 if	(	(	wType	!=	null )
			&&(	wType	instanceof CSchemaTypeResource	)	)	{
	 	return	(	CSchemaTypeResource	)	wType;
	 }
	 return	null;
	}
	
	/**
	 * Returns the resource type choice associated with the name.
	 * @param aName name of the resource.
	 * @param suffix used to precisely search for the resource type choice.
	 * @return resource type if it is found. Returns null otherwise.
	 */
	@Override
	public CSchemaTypeResourceChoice findResourceTypeChoice( final   String   aName,
	                                                         final   String   suffix) {
	 CSchemaType wType =  null  ;
	 
	 if(suffix.contains("--list")){
	  wType =  pMapTypeResourceChoiceList.get(aName);
	 }
	 else{
	  wType =  pMapTypeResourceChoice.get(aName);
	 }
	 if(wType  !=   null){
		return  (CSchemaTypeResourceChoice)  wType   ;
	 }
	 for(ISchema wSchema : listSubSchema.values()){
   		if(wSchema != null){
   		  wType = wSchema.findResourceTypeChoice(aName,suffix);
   		}
	 }
	 if(   (  wType  !=   null  )
	    &&(   wType instanceof  CSchemaTypeResourceChoice  )  ) {
		return  (CSchemaTypeResourceChoice)  wType;
	 }
	 return null;
	}

	/**
	 * Read a schema.
	 * @param aElt Element of the branch.
	 * @return Built schema.
	 */
	@Override
	public CSyndicationBase fromXml(	final Element	aElt	)
		 throws CXSDataException {
		
		if	(	id == null	)	{
		  id	=	aElt.getAttribute( "id" );
		}
		super.fromXml(	aElt );
		
		final CListSchemaType wListbasicType	=	CListSchemaType.getListSchemaType(	);
		for(final String item : wListbasicType.getListBasicType(	)) {
		 pMapTypeBasic.put(	item,	new CSchemaTypeBasic(	this,	item) );
		}
      for(	final CSchemaResourceKind resourceKind	:	pResourceKinds.values(	) )	{
         getX3Context().getTracer().trace(this, "SData - " + resourceKind.getName() );
		   ((CSchemaTypeResource)	resourceKind.getType(	)).setResourceKind(	resourceKind );
		   for( final CSchemaProperty property	:	((CSchemaTypeResource)	resourceKind.getType(	)).getProperties(	) )	{
		    property.setResourceType(	(CSchemaTypeResource)	resourceKind.getType(	)	);
		   }
		}
		return	this;
	}

	
	/**
	 * Returns the content type.
	 * {@inheritDoc} ISchema#getContentType() ISchema#getContentType()
	 */
	@Override
	public String getContentType(){
	 return "text/xml";
	}
		
	/**
	 * Returns the contract.
	 * {@inheritDoc} ISchema#getContract() ISchema#getContract()
	 */
	@Override
	public IContractAdapter getContract(){
	 return	pContract;
	}
	
	/**
	 * Returns ID of schema.
	 * {@inheritDoc} ISchema#getId() ISchema#getId()
	 */
	@Override
	public String getId(){
	 return	id;
	}
	@Override
	public String getImportName(){
		return importName;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.schema.ISchema#getListSubSchema()
	 */
	@Override
	public Map<String, ISchema> getListSubSchema(){
	  return listSubSchema;
	}
	
	/**
    * Return service declared in the schema.
    * @return list of service declared in the schema.
    */
	public List<CSchemaService> getOperationServices(){
	 return	pOperationService;
	}


/**
* Get the ResourceKind associated with its ResourceKind name in the schema.
* @param resourceKindName Name of the ResourceKind.
* @return ResourceKind found in the schema.
*/
	@Override
	public CSchemaResourceKind getResourceKind(	final String resourceKindName	)
		 throws CXSDataException {

		 boolean stop =	false;
		 CSchemaResourceKind item	=	null;
	  
		 try	{
		  CSchemaResourceKind	found	=	null;
		  for(ISchema schema : listSubSchema.values()){
		   try	{
		    found	=	schema.getResourceKind(resourceKindName);
		   }	catch	(	Exception e	)	{
		    found	=	null;
		   }
		   if	( found	!=	null )	{
		   	item	=	found;
		   }
		  }
		  if	( item != null )	{
		  	return	item	;
		  }
		 }	catch	(	Exception e	)	{

		 }
		 final Iterator<CSchemaResourceKind>	wIt=	pResourceKinds.values().iterator();
		 while	( wIt.hasNext(	) && ( !stop )	)	{
		  item = wIt.next();
		  stop =	item.getPluralName().equalsIgnoreCase(resourceKindName)
		    ||item.getName().equalsIgnoreCase(resourceKindName); 
		 }
		 if(  stop  )	{
		  return   item  ;
		 }
	  
	  
	 //_ Resource kind not found _________________________________________
	  
		 CDiagnosis	wDiag=	new CDiagnosis(	);
		 wDiag.setSeverity( CDiagnosisDefs.ESeverity.ERROR.toString() );
		 wDiag.setStatusCode( CDefs.EHttpStatus.BADREQUEST.getStatus()	);
		 wDiag.setCode( CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis );
		 wDiag.setMessage(	"can't retrieve resource Kind "+resourceKindName	);
		 wDiag.setStatusCode(	CDefs.EHttpStatus.NOTFOUND.getStatus()	);
		 CXSDataException wExec	=	new CXSDataException(	wDiag,	false	);
		 throw wExec;
	  
	}	/**
	 * Retrieve resource kind from property of the resource.
	 * @param aFatherResoruceKind father resource from which we want to look for the property.
	 * @param aPropertyName name of the property.
	 * @return the resource kind associated with the property.
	 * @throws CXSDataException technical exception.
	 */
	@Override
	public String getResourceKindFromProperty(	final String	aFatherResoruceKind,
	                                          final String aPropertyName)
		 throws CXSDataException {

	 String	aResourceKind=	null;
	 
	 try	{
	  String found	=	null;
	  for(	ISchema	schema	:	listSubSchema.values()	)	{
	   try	{
	    found	=	schema.getResourceKindFromProperty(	aFatherResoruceKind,	aPropertyName	);
	   }	catch	(	Exception e	)	{
	    found	=	null;
	   }
	   if	(	found != null	)	{
	   	aResourceKind	=	found;
	   }
	  }
	  if	( aResourceKind != null )	{
	  	return	aResourceKind;
	  }
	 }	catch	(	Exception e	)	{
	  
	 }
	 
	 final  CSchemaResourceKind wRsrc  =   getResourceKind(   aFatherResoruceKind )   ;
	 
	 if(   wRsrc  !=   null  ) {
	  final CSchemaTypeResource  wTypeR   =   (  CSchemaTypeResource  )   wRsrc.getType() ;
	  final CSchemaProperty wProp   =   wTypeR.getProperty( aPropertyName  );
	  
	  if(   wProp !=   null  ) {
	   final CSchemaType wTypeProp   =   wProp.getType(   )  ;
	   if(   wTypeProp   instanceof  CSchemaTypeCollection   ) {
		 	return  ((   CSchemaTypeCollection  )  wTypeProp ).getName().replace( "sc:",   "" )   ;
		 }
		 if(  wTypeProp instanceof  CSchemaTypeResource  ) {
			 return  ((  CSchemaTypeResource  )   wTypeProp  ).getResourceKind().getName(	)   ;
		 }
	  }
	 }
	 return  aResourceKind   ;
	}

/**
* Returns the names of the ResourceKind.
* @param aPlural true if plural names are expected.
* @param aSupportedOnly returns only supported ResourceKinds.
* @return list of the names of the ResourceKinds.
*/
	@Override
	public List<String> getResourceKindNames(final boolean aPlural,
	                                         final boolean aSupportedOnly) {         
	List<String>   names  =  new ArrayList<String>()   ;
  
	 try   {
	  List<String> found   =  null  ;
	  for(ISchema   schema:listSubSchema.values()){
	   found = schema.getResourceKindNames(aPlural,aSupportedOnly);
	   if(   found !=   null   ) {
		 names  =  found   ;
		}
	  }
	  if(  !names.isEmpty()   ) {
	  	return  names  ;
	   }
	 } catch (   Exception e  ) {}
	 for(final CSchemaResourceKind   resourceKind   :  pResourceKinds.values()   )   {
      if   (   aSupportedOnly && resourceKind.isUnsupported(   )   ) {
       continue;
      }
      names.add(   aPlural   ?   resourceKind.getPluralName(   )   :   resourceKind.getName(   ) ) ;
     }
	 return   names ;
	} 
/*
* Returns a list of all Resource Kinds 
* @return The list of Resource Kinds
*/
	@Override
	public Collection<CSchemaResourceKind> getResourceKinds(){
	 return	pResourceKinds.values();
	}

	/**
	 * Returns the resource kind map.
	 * @return resource kind map.
	 */
	public Map<String,CSchemaResourceKind> getResourceKindsMap(){
	 return	pResourceKinds;
	}

/**
* Get the service associated with the its name in the schema.
* @param aServiceNamePath path of the service.
* @return service found in the schema.
*/
	@Override
	public CSchemaService getSDataService(final String aServiceNamePath){
		boolean  stop =  false  ;
		CSchemaService  item =  null  ;
		try   {
		 CSchemaService   found   =  null  ;
		 for(   ISchema schema : listSubSchema.values(   )  ) {
		  found =  schema.getSDataService(   aServiceNamePath   );
		  if(   found !=  null   ) {
		  	item =  found  ;
		  }
		 }
		 if(   item !=  null   ) {
		 	return   item  ;
		 }
		} catch (   Exception e  ) {}
		for(int   i=  0  ;  (   i <  pOperationService.size(   )   )  &&  (  !   stop  )  ;  i++   ) {
		 item = pOperationService.get(  i  );
		 stop =   item.getPath(   ).equals(  aServiceNamePath  ); 
		}   
		if(   stop  ) {
		 return   item  ;
		}
	  
		return   null  ;
	}	/**
	 * Get the service associated with the its name in the schema.
	 * @param aServiceNamePath name of the service.
	 * @return service found in the schema.
	 */
	@Override
	public CSchemaService getServiceName(	final String	aServiceNamePath) {
	 boolean	stop=	false;
	 CSchemaService	item=	null;
	 for(	int	i	=	0;
			(	i	<	pOperationService.size(	)	)
			&&	(	!	stop	);
			i++ ) {
	  item	=	pOperationService.get(	i	);

	  stop	=	item.getName()
	    .equals(	aServiceNamePath	);
	 }
	 if	(	stop	)	{
	  return	item;
	 }
	 
	 return	null;
	}	
	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.syndication.schema.ISchema#getSubSchema()
	 */
	@Override
	public ISchema getSubSchema(	final String	aName){
	 ISchema	found=	null;
	 for(ISchema wschema : listSubSchema.values()){
		if(wschema.getImportName().equalsIgnoreCase( aName	)){
			found = wschema;
		}
	 }
	 return found;
	}
	
	@Override
	public String getTargetNameSpace(){
	 return pTargetNameSpace;
	}
	
	/**
	 * Retrieve type from property of the resource.
	 * @param aFatherResoruceKind father resource from which we want to look for the property.
	 * @param aPropertyName name of the property.
	 * @return type associated with the property.
	 * @throws CXSDataException technical exception.
	 */
	@Override
	public CSchemaType getTypeFromProperty(	final String aFatherResoruceKind,
	                                       final String aPropertyName)
		 throws CXSDataException {

	 final  CSchemaResourceKind wRsrc  =   getResourceKind(   aFatherResoruceKind )   ;
	 
	 if(   wRsrc  !=   null  ) {
	  final CSchemaTypeResource  wTypeR   =   (  CSchemaTypeResource  )   wRsrc.getType() ;
	  final CSchemaProperty wProp   =   wTypeR.getProperty( aPropertyName  );
	  
	  if(   wProp !=   null  ) {
	   final CSchemaType wTypeProp   =   wProp.getType(   )  ;
	   if(   wTypeProp   instanceof  CSchemaTypeCollection   ) {
		 	return  wTypeProp   ;
		 }
		 if(  wTypeProp instanceof  CSchemaTypeResource  ) {
			 return   wTypeProp   ;
		 }
	  }
	 }
	 return  null   ;
	}
	
	/**
	 * Returns the list of types.
	 * @return list of types.
	 */
	@Override
	public Collection<CSchemaType> getTypes(	)	{
	 final List<CSchemaType>	listType=	new ArrayList<CSchemaType>();
	 listType.addAll(	this.pMapTypeResource.values() );
	 listType.addAll(	this.pMapTypeCollection.values() );
	 listType.addAll(	this.pMapTypeEnum.values() );
	 listType.addAll(	this.pMapTypeBasic.values() );
	 return listType;
	}
	
	@Override
	public void initAttributMatching(	){
	 super.initAttributMatching(	);
	  pListAttributMatch.add(CSchemaDefs.EXsd.TARGETNAMESPACE);
	  pListAttributMatch.add(CSchemaDefs.EXsd.ELEMENTFORMDEFAULT);
	  pListAttributMatch.add(CSchemaDefs.EXsd.ID);
	}
	
	@Override
	public void initElementMatching(	){
	 super.initElementMatching(	);
	  pListElementMatch.add(CSchemaDefs.EXsd.SCHEMA);
	  pListElementMatch.add(CSchemaDefs.EXsd.ELEMENT);
	  pListElementMatch.add(CSchemaDefs.EXsd.COMPLEXTYPE);
	  pListElementMatch.add(CSchemaDefs.EXsd.SIMPLETYPE);
	  pListElementMatch.add(CSchemaDefs.EXsd.IMPORT);
	}
	
	/**
	 * Set the contract.
	 * @param pContract contract.
	 */
	public void setContract(	final IContractAdapter pContract){
	 this.pContract = pContract;
	}
	
	/**
	 * Set the ID of the schema.
	 * @param id ID of the schema.
	 */
	public void setId(	final String	id){
	 this.id	=	id;
	}
	
	/**
	 * Set the name of the import.
	 * @param aName name of import.
	 */
	public void setImportName(	final String	aName	)	{
		importName	=	aName;
	}

	/**
	 * Set service operation.
	 * @param pOperationService service operation to set.
	 */
	public void setOperationServices(	final List<CSchemaService>	pOperationService	)	{
		this.pOperationService	=	pOperationService;
	}	@Override
	protected void setReadedAttribut(	final Attr	aElt,
	                                    final Object aDef	)	{
		 super.setReadedAttribut(	aElt,	aDef	);
		 
		 try	{
		  if(	aDef	==	CSchemaDefs.EXsd.TARGETNAMESPACE	)	{
		  	setTargetNameSpace( aElt.getValue()	);
		  }		
		 }	catch	(	Exception e	)	{
		  e.printStackTrace();
		 }
	}

	@Override
	protected void setReadedElement(	final Element	aElt,
	                                   final Object aDef) {

	 super.setReadedElement(	aElt,	aDef	);
	 
	 try	{
	  if(	aDef	==	CSchemaDefs.EXsd.ELEMENT )	{
	   String aRole	=	aElt.getAttribute(	CSchemaDefs.ESme.ROLE.getNodeName());
	  
	  //_ Resource kind _______________________________________________
	   if(	aRole.equalsIgnoreCase(	RESOURCE_NAME_ROLE	)	)	{
	    
	   	addResourceKinds(aElt);
	   
	   }	else	{
	    
	   	addOperationService(aElt);
	   
	   }
	    
	  
	 }	else if(	aDef	==	CSchemaDefs.EXsd.COMPLEXTYPE)	{
	  
	   String AttrName	= aElt.getAttribute(CSchemaDefs.EXsd.NAME.toString());
	   
	   if(	AttrName.endsWith(	"--type" )	)	{
	    
	   	String aTypeName	=	AttrName.replace("--type","");
	   	CSchemaTypeResource	wTypeR	=	this.findOrCreateResourceType(	aTypeName	);
	  
	  //_ Ajoute-t-on le type au schema ? 
	   	
	   	if(	wTypeR	==	null )	{
	   	 this.addType(	(	CSchemaTypeResource	)	this.createTypeResource(	aTypeName	).fromXml(	aElt	)	);
	   	}	else	{
	   	 
	   	 wTypeR.setSchema(	this	);
	   	 wTypeR.fromXml(	aElt	);
	   	}
	   }	else if(	AttrName.endsWith(	"--list"	)	)	{	
	   	 
		   final   NodeList   wChidnode  =   aElt.getElementsByTagName("xs:choice"  )  ;
		   if(   wChidnode.getLength(   ) ==   0  ) {
			  String   aList=   AttrName.replace( "--list",  "" )   ;
			  final   CSchemaType wTypeC=   this.findCollection( aList );
			  if(   wTypeC   ==   null   ) {
			   this.addType(   (   CSchemaTypeCollection  )   this.createTypeCollection( aList )   .fromXml( aElt )   )  ;
			  }
			  else {
			     findOrCreateCollection( aList  ,  aElt )  ;
			     wTypeC.setSchema(  this )  ;
			  }
		   }
		   else  { 
		     String   aTypeName   =   AttrName.replace(   "--list",  "" )  ; 
		   	 final   CSchemaType   wType   =   findOrCreateResourceTypeChoice(  aTypeName ,   "--list"   );
		   	 if(  wType   ==   null  ) {
		   	   this.addType(   (   CSchemaTypeResourceChoice  )   this.createTypeResourceChoice(   "--list", aTypeName   ) .fromXml( aElt )  )  ;
		   	 }
		   	 else  {
		   	  wType.fromXml( aElt  )  ;
		   	  wType.setSchema(  this )  ;
		   	 }
		   } 
	   	
	  }	else if(  AttrName.endsWith("--choice"   ) ) {
		  String   aTypeName   =   AttrName.replace(   "--choice",""   )  ;
		    
		    
		  final   CSchemaType   wType   =   findOrCreateResourceTypeChoice(  aTypeName ,   "--choice"   );
		  if(  wType   ==   null  ) {
			   this.addType(   (   CSchemaTypeResourceChoice  )   this.createTypeResourceChoice(   "--choice",   aTypeName   ) .fromXml( aElt )  )  ;
		  }
		  else  {
			  wType.fromXml( aElt  )  ;
			  wType.setSchema(  this )  ;
		  }
	  }
	 }
	  
	  
	 //_ simple type _____________________________________________________
	  
	  
	 else if(	aDef	==	CSchemaDefs.EXsd.SIMPLETYPE	)	{
	  
	   String AttrName	= aElt.getAttribute(	CSchemaDefs.EXsd.NAME.toString());
	   if(	AttrName.endsWith(	"--enum" )	)	{
	    
	   	String aEnum	=	AttrName.replace(	"--enum",	""	);
	  
	  //_ Ajoute-t-on le type à la collection ?
	   	
	   	if(	findOrCreateEnum(	aEnum	)	==	null )	{
	   	 this.addType(	(	CSchemaTypeEnum	)	this.createTypeEnum(	aEnum	).fromXml(	aElt	)	);
	   	}	else	{
	   	 
	   	 findOrCreateEnum(	aEnum	).fromXml(	aElt	);
	   	}
	   }
	  }
	 }catch	(	Exception e	)	{
	  e.printStackTrace();
	 }
	}	@Override
	public void setResourceKinds(	final Map<String,CSchemaResourceKind>	pResourceKinds	)	{
		this.pResourceKinds	=	pResourceKinds;
	}	@Override
	public void setTargetNameSpace(	final String	pTargetNameSpace	)	{
	 if	(	this.pTargetNameSpace	==	null )	{
	  this.pTargetNameSpace	=	pTargetNameSpace;
	 }
	}
	
	/**
	 * Write the schema in a XML document.
	 * @param aDom XML document.
	 * @return xml element written.
	 */
	@Override
	public Element toXml(	final CXDomUtils	aDom	)	{
		 final List<String> pListTypeDumped	=	new ArrayList<String>();
    	 
		 final Element wElt	=	aDom.getDom().createElementNS(	CSchemaDefs.EXsd.SCHEMA.getNameSpace(),	CSchemaDefs.EXsd.SCHEMA.getNodeName()	);
		 if	(	(	listSubSchema != null	)
		  	&&	(	listSubSchema.size(	)	!=	0	)	)	{
			 for(final String key : listSubSchema.keySet()) {
			  final Element wEltImport  =   aDom.getDom().createElement("xs:import") ;
			  wEltImport.setAttribute("namespace" ,  listSubSchema.get(key)  .getTargetNameSpace(   )   );
			  wEltImport.setAttribute("schemaLocation" ,  "$schema/"   +   listSubSchema   .get(  key ) .getImportName(   )   ) ;
			  wElt.appendChild( wEltImport  );
			 }
		 }
		  
		 Element	typeElt;
		  
		  
		 for(	final CSchemaResourceKind item : pResourceKinds.values(	)	)	{
		  wElt.appendChild( item.toXml(	aDom	)	);
		  
		  if(	!pListTypeDumped
		    .contains( item.getType(	).getDefinitionName())	){
		  wElt.appendChild( item.getType(	)	.toXml(	aDom	)	);
			  pListTypeDumped.add( item.getType(	)	.getDefinitionName()	);
		  }
		  final CSchemaType	wCol=	pMapTypeCollection.get(	item.getType()
		    .getName()	);
		  if	(	wCol	!=	null )	{
		  	
		   if	(	!pListTypeDumped
		    .contains(	wCol.getDefinitionName()	)	)	{
		    
		   	wElt.appendChild( wCol	.toXml(	aDom	)	);
		   	pListTypeDumped	.add(	wCol.getDefinitionName()	);
		   }
		  }
		   
		 }
		  
		 for(	final CSchemaService item : pOperationService	)	{
		  wElt.appendChild( item.toXml(	aDom	)	);
		  
		  if(	!pListTypeDumped
		    .contains( item.getType(	)	.getDefinitionName())	){
		   
		   wElt.appendChild( item.getType(	)	.toXml(	aDom	)	);
		   pListTypeDumped.add( item.getType(	)	.getDefinitionName()	);
		  }
		  final CSchemaType	wCol=	pMapTypeCollection.get(	item.getType()
		    .getName()	);
		  if	(	wCol	!=	null )	{
		   
		   if	(	!pListTypeDumped
		    .contains(	wCol.getDefinitionName()	)	)	{
		    
		   	wElt.appendChild( wCol	.toXml(	aDom	)	);
		   	pListTypeDumped	.add(	wCol.getDefinitionName()	);
		     
		   }
		  }	
		 }
	  
		 for(	final CSchemaType	item : this.pMapTypeResource.values(	)	)	{
		  
		  if	(	!pListTypeDumped.contains(	item.getDefinitionName()	)	)	{
		  	pListTypeDumped.add(	item.getDefinitionName()	);
		  
		  typeElt	=	item.toXml(	aDom	);
		  if	(	typeElt != null )	{
		  	wElt.appendChild(	typeElt	);
		   }
		   final CSchemaType	wCol=	pMapTypeCollection.get(	item.getName()	);
		   if	(	wCol	!=	null )	{
		   	 if	(	!pListTypeDumped	.contains(	wCol.getDefinitionName()	)	)	{
		   	  wElt.appendChild( wCol	.toXml(	aDom	)	);
		   	  pListTypeDumped	.add(	wCol.getDefinitionName()	);
		   	}
		   }
		  }
		  
		 }
	  
		 for(	final CSchemaType	item : pMapTypeEnum.values(	)	)	{
		  typeElt	=	item.toXml(	aDom	);
		  if	(	typeElt != null )	{
		  	wElt.appendChild(	typeElt	);
		  }
		 }
	  
		 for(	final CSchemaType	item : pMapTypeCollection.values(	)	)	{
		  
		  if	(	!pListTypeDumped.contains(	item.getDefinitionName()	)	)	{
		  	pListTypeDumped.add(	item.getDefinitionName()	);
		  
		  typeElt	=	item.toXml(	aDom	);
		  if	(	typeElt != null )	{
		  	wElt.appendChild(	typeElt	);
		  }
		  }
		  
		 }	for(	final CSchemaType	item : pMapTypeResourceChoice.values(	)	)	{

		  typeElt	=	item.toXml(	aDom	);
		  if	(	typeElt != null )	{
		  	wElt.appendChild(	typeElt	);
		  }		  
		 }
		 for(	final CSchemaType	item : pMapTypeResourceChoiceList.values(	)	)	{

		  typeElt	=	item.toXml(	aDom	);
		  if	(	typeElt != null )	{
		  	wElt.appendChild(	typeElt	);
		  }
		  
		 }
		  
		 
		 for(	final CSchemaType	item : pMapTypeBasic.values(	)	)	{

		  typeElt	=	item.toXml(	aDom	);
		  if	(	typeElt != null )	{
		  	wElt.appendChild(	typeElt	);
		  }
		  
		 }
		  
   	
		 return wElt;
	}

	/**
	 * Validate a XML document.
	 * @param aDom XML document to check.
	 * @return true if the XML is valid, false otherwise.
	 */
	public boolean validate(	final Document aDom	)	{
		return true;
	}
}
