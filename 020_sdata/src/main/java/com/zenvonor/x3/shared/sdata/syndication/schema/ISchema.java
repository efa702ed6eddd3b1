/*
 * The contract a schema offers to its types: finding or creating resource, choice, collection and
 * enum types, and registering types with addType. It also gives resource kinds, sub-schemas by
 * import name, services, the target namespace, and parsing from XML. Types call back into it. For
 * example, CSchemaTypeResource looks up its resource kind when it is constructed, and
 * CSchemaTypeCollection resolves its element type through findOrCreateResourceType while writing
 * XML.
 */
package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public interface ISchema extends IContent
{
	public List<String> getResourceKindNames(boolean aPlural, boolean aSupportedOnly);

	/**
	 * Unlike findResourceTypeChoice, this findOrCreate variant is the one to use when the type may
	 * not exist yet.
	 */
	public CSchemaTypeResourceChoice findOrCreateResourceTypeChoice(String aName, String aSuffix);

	public CSchemaTypeResourceChoice findResourceTypeChoice(String aName, String aSuffix);

	public Collection<CSchemaType> getTypes();

	public void setResourceKinds(Map<String, CSchemaResourceKind> aResourceKinds);

	public void addSchema(String aImportName, ISchema aSub);

	public Map<String, ISchema> getListSubSchema();

	public Collection<CSchemaResourceKind> getResourceKinds();

	public String getId();

	/**
	 * CSchemaTypeResource catches any exception from this call and then keeps a null resource
	 * kind.
	 */
	public CSchemaResourceKind getResourceKind(String aKindName) throws CXSDataException;

	public ISchema getSubSchema(String aName);

	public CSchemaService getSDataService(String aName);

	public CSchemaService getServiceName(String aName);

	public String getImportName();

	public IContractAdapter getContract();

	public void setTargetNameSpace(String aNameSpace);

	public String getTargetNameSpace();

	public CSyndicationBase fromXml(Element aXmlElt) throws CXSDataException;

	public CSchemaTypeCollection findOrCreateCollection(String aContractKindName, Element aElt);

	public CSchemaTypeEnum findOrCreateEnum(String aName);

	/**
	 * CSchemaTypeCollection.toXml calls getReferenceName on the result without a null check.
	 */
	public CSchemaTypeResource findOrCreateResourceType(String aName);

	public CSchemaTypeCollection findCollection(String aContractKindName);

	public CSchemaTypeResource findResourceType(String aKindName);

	public void addType(CSchemaType aType);

	public String getResourceKindFromProperty(String aKindName, String aPath)throws CXSDataException;

	public CSchemaType getTypeFromProperty(String aKindName, String aPath)throws CXSDataException;

}
