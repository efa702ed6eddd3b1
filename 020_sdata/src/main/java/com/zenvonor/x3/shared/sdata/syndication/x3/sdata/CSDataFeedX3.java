package com.zenvonor.x3.shared.sdata.syndication.x3.sdata;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;

import java.util.Date;

/**
 * This is feed specific for x3.
 *
 */
public class CSDataFeedX3 extends CSDataFeed {

    /*-------------------------------------------------------------------------*/

    /**
     * The x3 schema resourcekind link to this feed.
     */
    private CXSchemaResourceKind pStructureName;

    /**
     * The technical communication structure
     */
    private CSDataStructTechComm ptechComm;

    /**
     * The X3 payload
     */
    private CSDataPayload pPayload;

    /*-------------------------------------------------------------------------*/

    /**
     * The constructor
     *
     * @param aElemeName  the name of the element
     * @param aId         (Required, unique ; used in link to perform
     *                    request by entry)
     * @param aTitle      The title of the feed
     * @param aUpdatedDat The last updated date
     * @param aSchema     The x3 schema
     * @param aRequest    The contract adapter
     */
    public CSDataFeedX3(CAtomDefs.EAtomDef aElemeName, String aId, String aTitle,
                        Date aUpdatedDat, ISchema aSchema, IRequest aRequest) {
        super(aElemeName, aId, aTitle, aUpdatedDat, aSchema, aRequest);
    }

    /**
     * This constructor also records the X3 resource kind, which newEntry passes to every entry it
     * creates.
     */
    public CSDataFeedX3(CAtomDefs.EAtomDef aElemeName, String aId, String aTitle,
                        Date aUpdatedDat, ISchema aSchema, CXSchemaResourceKind aStructureName,
                        IRequest aRequest) {
        super(aElemeName, aId, aTitle, aUpdatedDat, aSchema, aRequest);

        this.pStructureName = aStructureName;
    }

    /*-------------------------------------------------------------------------*/
    /* Retreive the last modification of this resource
     */
    @Override
    public Date getUpdated() throws CXSDataException {
        Date valu = super.getUpdated();
        // When the parent gives no date, the timestamp of this feed's own payload technical
        // structure is used; null if neither is available.
        if (valu == null && this.getSDataPayload() != null) {
            CSDataStructTech wComm = this.getSDataPayload().getTechnicalStructure();
            if (wComm != null) {
                valu = wComm.getTimeStamp();
                return valu;
            }
        }
        return valu;
    }

    /**
     * The constructor
     *
     * @param aSchema  The x3 schema
     * @param aRequest The contract adapter
     */
    public CSDataFeedX3(ISchema aSchema, IRequest aRequest) {
        super(aSchema, aRequest);
    }

    /**
     * The constructor
     *
     * @param aSchema        The x3 schema resource
     * @param aStructureName The X3 Structure
     * @param aRequest       The contract adapter
     */
    public CSDataFeedX3(ISchema aSchema, CXSchemaResourceKind aStructureName, IRequest aRequest) {
        super(aSchema, aRequest);

        this.pStructureName = aStructureName;
    }

    /*-------------------------------------------------------------------------*/
    /**
     * @return the pStructureName
     */
    public CXSchemaResourceKind getStructureName() {
        return (pStructureName);
    }

    /*-------------------------------------------------------------------------*/
    /**
     * @param pSTCName the pStructureName to set
     */
    public void setStructureName(CXSchemaResourceKind pSTCName) {
        this.pStructureName = pSTCName;
    }

    /*-------------------------------------------------------------------------*/
    /**
     * Create a new entry
     *
     * @return the entry
     */
    @Override
    protected CSDataEntry newEntry() {
        // Entries created through this feed are X3 entries sharing its schema and resource kind,
        // which stays null when a constructor without one was used.
        return (new CSDataEntryX3(this.getSchema(), this.getStructureName()));
    }

    /*-------------------------------------------------------------------------*/

    /**
     * @return the ptechComm
     */
    public CSDataStructTechComm getTechComm() {
        return (ptechComm);
    }

    /*-------------------------------------------------------------------------*/

    /**
     * @param aPtechComm the ptechComm to set
     */
    public void setTechComm(CSDataStructTechComm aPtechComm) {
        this.ptechComm = aPtechComm;
    }

    /*-------------------------------------------------------------------------*/

    /**
     * @return the pPayload
     */
    public CSDataPayload getSDataPayload() {
        // This is the payload set through setSDataPayload on this feed; getUpdated reads its
        // technical structure.
        return (pPayload);
    }

    /*-------------------------------------------------------------------------*/

    /**
     * @param aPPayload the pPayload to set
     */
    public void setSDataPayload(CSDataPayload aPPayload) {
        this.pPayload = aPPayload;
    }

}
