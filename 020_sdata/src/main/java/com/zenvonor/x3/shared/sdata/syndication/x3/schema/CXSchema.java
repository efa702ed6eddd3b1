/*
 * Specialises schema reading so that the schema fills with X3 variants of resource kinds,
 * services, enums, resource types and collections. While elements are read, addResourceKinds and
 * addOperationService keep only elements whose role attribute matches. findOrCreatetype turns a
 * suffixed name into a type keyed by its bare name. getResourceNameFromX3 later walks the loaded
 * resource kinds to translate a structure code back into a resource kind name, so it can only find
 * kinds that have already been read.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.schema;

import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchema;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaService;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResourceChoice;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class CXSchema extends CSchema
{

    @Override
    public void addNamespaceAttributes(Element aElt)
    {
        super.addNamespaceAttributes(aElt);
        // Declares the serp prefix after the base declarations, so serp attributes written into
        // the schema resolve to that namespace.
        setAttributStringToElement(aElt, "xmlns:" + CSchemaDefs.ESerp.SERP.getNodeName(), "http://schemas.vendor.example/sdata/serp/2010");
    }

    @Override
    public CSchemaType createTypeResource(String aAttr)
    {
        return new CXSchemaTypeResource(this, aAttr);
    }

    @Override
    public CSchemaType createTypeEnum(String aAttr)
    {
        return new CXSchemaTypeEnum(this, aAttr);
    }

    @Override
    public CSchemaType createTypeCollection(String aAttr)
    {
        // Unlike the resource and enum factories, the collection factory also registers the new
        // type in the schema before returning it.
        CXSchemaTypeCollection wType = new CXSchemaTypeCollection(this, aAttr);
        addType(wType);
        return wType;
    }


    /**
     * Returns the name of the first X3 resource kind whose structure code equals aStructureName,
     * or null when none matches; kinds of other classes are skipped. The code comes from the kind
     * itself and, when that is null, from its type, which is then cast to CXSchemaTypeResource.
     * Example: a kind named Orders with code ABC gives Orders for ABC.
     */
    public String getResourceNameFromX3(String aStructureName)
    {
        boolean stop = false;
        CXSchemaResourceKind item = null;
        for (Iterator<CSchemaResourceKind> wIt = getResourceKinds().iterator(); wIt.hasNext() && !stop; )
        {
            CSchemaResourceKind wItem = wIt.next();

            if (wItem instanceof CXSchemaResourceKind)
            {
                item = (CXSchemaResourceKind) wItem;
                String stcCode = item.getStcResCode();
                if (stcCode == null) stcCode = ((CXSchemaTypeResource) (item.getType())).getStcResCode();
                // The stop flag ends the loop on the first match, leaving item pointing at the
                // matching kind.
                if (stcCode != null) stop = stcCode.equals(aStructureName);
            }

        }

        if (stop)
        {
            return item.getName();
        }
        else
        {
            return null;
        }
    }

    @Override
    protected void addResourceKinds(Element aElt) throws Exception
    {
        // Only elements whose role attribute in the sme namespace equals resourceKind become
        // resource kinds; they are parsed as X3 kinds and stored under their parsed name.
        Attr wAttrName = aElt.getAttributeNodeNS(CSchemaDefs.ESme.ROLE.getNameSpace(), CSchemaDefs.ESme.ROLE.toString());
        if (wAttrName != null && wAttrName.getValue().equals("resourceKind"))
        {
            CSchemaResourceKind wRsrcKind = (CSchemaResourceKind) (new CXSchemaResourceKind(this).fromXml(aElt));
            getResourceKindsMap().put(wRsrcKind.getName(), wRsrcKind);
        }
    }

    @Override
    protected void addOperationService(Element aElt) throws Exception
    {
        // This is the same role filter as in addResourceKinds, here for serviceOperation elements,
        // which are appended as X3 services.
        Attr wAttrName = aElt.getAttributeNodeNS(CSchemaDefs.ESme.ROLE.getNameSpace(), CSchemaDefs.ESme.ROLE.toString());
        if (wAttrName != null && wAttrName.getValue().equals("serviceOperation"))
        {
            getOperationServices().add((CSchemaService) (new CXSchemaService(this).fromXml(aElt)));
        }
    }

    /**
     * Strips the suffix and any namespace part from aName, reuses a type already in the map, and
     * otherwise creates one by suffix. Example: suffix "--list" and name "sd:ORDERS--list" give
     * the key "ORDERS".
     */
    @Override
    protected CSchemaType findOrCreatetype(String suffix, String aName, Map<String, CSchemaType> map)
    {
        CSchemaType wType = null;
        // replaceAll treats the suffix as a regular expression and removes every occurrence, not
        // only the trailing one.
        String wName = aName.replaceAll(suffix, "");

        if (wName != null && wName.contains(":")) wName = wName.substring(wName.indexOf(":") + 1);

        wType = map.get(wName);

        if (wType != null) return wType;
        if (suffix.equalsIgnoreCase("--enum"))
            wType = new CXSchemaTypeEnum(this, wName);
        else if (suffix.equalsIgnoreCase("--type"))
            wType = new CXSchemaTypeResource(this, wName);
        else if (suffix.equalsIgnoreCase("--choice") || suffix.equalsIgnoreCase("--list_choice"))
            wType = new CSchemaTypeResourceChoice(this, wName, suffix);
        else if (suffix.equalsIgnoreCase("--list")) wType = new CXSchemaTypeCollection(this, wName);

        // For an unrecognised suffix wType is still null here and is passed to addType as null.
        addType(wType);
        return wType;
    }


    public CXSchema(IContractAdapter aContract, Date aTimeStamp)
    {
        super(aContract, aTimeStamp);
    }

    public CXSchema(IContractAdapter aContract, Date aTimeStamp, String aNameSpace)
    {
        super(aContract, aTimeStamp, aNameSpace);
    }
}
