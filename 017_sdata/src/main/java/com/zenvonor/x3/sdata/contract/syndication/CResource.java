package com.zenvonor.x3.sdata.contract.syndication;

import com.zenvonor.x3.shared.sdata.interfaces.IResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.util.CResourceBase;

/**
 *
 * Resource of the rest SPEC
 *
 */

public class CResource extends CResourceBase {
    /**
     * Special constructor performing default construction
     */
    public CResource() {}

    /**
     * Special constructor performing default construction
     *
     * @param aResourceKind resource kind to set
     * @param aResourceId resource id to set
     */
    public CResource(String aResourceKind, String aResourceId) {
        super(aResourceKind, aResourceId);
    }

    /**
     * Reinstantiate resource to allow copy of resource
     *
     * @return an instance of cloned resource
     */
    @Override
    public IResource clone() {
        // The payload object is shared, not copied, so changes made through the clone also show in
        // the original.
        CResource wResource = new CResource();

        wResource.setResourceKind(getResourceKind());
        wResource.setResourceId(getResourceId());
        wResource.setFriendlyName(getFriendlyName());
        wResource.setPayload(getPayload());

        return wResource;
    }

    /**
     * Instantiate an empty resource entry for the given schema
     *
     * @return instance of Resource Entry
     */
    public CSDataEntry createEmptyEntry(ISchema aSchema) {
        // The entry is empty and belongs to aSchema. This resource's own fields are not copied
        // into it.
        return new CSDataEntry(aSchema);
    }
}
