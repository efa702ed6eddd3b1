/*
 * Builds an SData entry for X3 resources that carries a technical communication structure, an
 * optional context filter and a link to its X3 resource kind. Each constructor calls the parent
 * first and then creates the communication structure, because that structure is built from the
 * request available after super. When a payload is set and activeTraverser is on, the payload is
 * walked with a structure traverser named after the resource type's STC code. setStructTechComm
 * turns the errors held in a communication structure into diagnoses, mapping dotted X3 error paths
 * to SData payload paths through a cached structure description. toXml adds the self, edit,
 * schema, template and post links that the resource kind allows before the parent builds the XML.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomLink;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CListOfSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CX3StructureTraverserSData;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructErr;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechFilter;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This is entry specific for x3
 *
 */
public class CSDataEntryX3 extends CSDataEntry
  {

  /**
   * Element name given to the communication structure in initTechComm.
   */
  public static String TECHCOMM        = "ASDTECCOM";

  public static String TECHFILTER      = "ASDDATSEL";

  public static String TECHQUERY       = "ASDQRYV1";

  /**
   * When true, setPayLoad also runs the structure traverser on the parsed payload; it is false
   * unless set.
   */
  public boolean activeTraverser;

  /*-------------------------------------------------------------------------*/
  /**
   * The x3 schema resourcekind link to this entry
   */
  private CXSchemaResourceKind pSchemaResource;

  /*-------------------------------------------------------------------------*/
  /**
   * The technical structure
   */
  private CSDataStructTechFilter pStructCtxFilter;

  /**
   * Set by every constructor through initTechComm and replaced by setStructTechComm.
   */
  protected CSDataStructTechComm pStructTechComm;

  /*-------------------------------------------------------------------------*/
  /**
   * Instantiates a new CSDataEntry for X3
   *
   * @param aSchema The x3 schema
   */
  public CSDataEntryX3(ISchema aSchema)
    {
    super(aSchema);
    // This constructor leaves the schema resource null until setSchemaResource is called.
    initTechComm();
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Instantiates a new CSDataEntry for X3
   *
   * @param aSchema The x3 schema
   */
  public CSDataEntryX3(ISchema aSchema, CXSchemaResourceKind aSchemaResource)
    {
    super(aSchema);
    pSchemaResource = aSchemaResource;
    initTechComm();
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Instantiates a new CSDataEntry
   *
   * @param aId (Optional This is the href attribut for the entry element)
   * @param aTitle (Required) The title of the entry
   * @param aUpdated (Required) The currentDate
   * @param aSchema (required) The X3 Schema
   */
  public CSDataEntryX3(String aId, String aTitle, Date aUpdated, ISchema aSchema, CXSchemaResourceKind aSchemaResource)
    {
    super(aId, aTitle, aUpdated, aSchema);
    pSchemaResource = aSchemaResource;
    initTechComm();
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return Returns the pSchemaResource.
   */
  public CXSchemaResourceKind getSchemaResource()
    {
    return (pSchemaResource);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return the pStructCtxFilter
   */
  public CSDataStructTechFilter getStructCtxFilter()
    {
    return (pStructCtxFilter);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return the pStructTechComm
   */
  public CSDataPayload getStructTechComm()
    {
    return (pStructTechComm);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Retreive the last modification of this resource
   */
  @Override
  public Date getUpdated() throws CXSDataException
    {
    // The parent's date wins; the payload's technical timestamp is used only when the parent gives
    // null and a payload exists.
    Date valu = super.getUpdated();
    if (valu == null && this.getSDataPayload() != null)
      {
      CSDataStructTech wComm = this.getSDataPayload().getTechnicalStructure();
      if (wComm != null)
        {
        // If the technical structure is also missing, the method returns the parent's null.
        valu = wComm.getTimeStamp();
        return valu;
        }
      }
    return (valu);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Creation of the technical com structure
   */
  private void initTechComm()
    {
    // Built with this entry and the current request, so it must run after super has set the
    // request.
    pStructTechComm = new CSDataStructTechComm(this, getRequest());
    pStructTechComm.setContractAdpater(this.getRequest());
    pStructTechComm.setElementName(TECHCOMM);
    // Marked as a root structure so it is handled as a top-level element named by TECHCOMM.
    pStructTechComm.setRoot(true);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return the activeTraverser
   */
  public boolean isActiveTraverser()
    {
    return (activeTraverser);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param activeTraverser the activeTraverser to set
   */
  public void setActiveTraverser(boolean activeTraverser)
    {
    this.activeTraverser = activeTraverser;
    }

  /*-------------------------------------------------------------------------*/
  /*
   * @see com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry#setPayLoad(org.w3c.dom.Element)
   */
  @Override
  public void setPayLoad(Element pPayLoad) throws CXSDataException
    {
    // set and transform it in into a structure
    super.setPayLoad(pPayLoad);
    // Traversal runs only after super has turned the element into the SData payload that it reads.
    if (this.activeTraverser)
      {
      ISchema wSchema = this.getSchema();
      IContractAdapter wAdapter = wSchema.getContract();
      String aSol = wAdapter.getApplicationName();
      String aFolder = wAdapter.getDataSet();
      // The resource kind is looked up by the payload's SData element name, and traversal happens
      // only when its type is the X3 schema type.
      CSchemaResourceKind wRsrc = wSchema
          .getResourceKind(getSDataPayload().getElementSDataName());
      CSchemaTypeResource wType = (CSchemaTypeResource) wRsrc.getType();
      if (wType instanceof CXSchemaTypeResource)
        {
        try
          {
          // The structure name is the type's STC code plus "_STC", the same name the schema type
          // uses to load its description root.
          String aDom = ((CXSchemaTypeResource) wType).getStcResCode() + "_STC";
          // Unlike the schema type, which passes no structure and false to read only the
          // description, this passes the payload's full structure and true so the traverser walks
          // the live data.
          CX3StructureTraverserSData wTraverser = new CX3StructureTraverserSData(getSDataPayload()
              .getAllStructure(), aDom, aSol, aFolder,
              getX3Context().getResourceManagerService(), true, this
                  .getSchema());
          wTraverser.traverse();
          }
        catch (Exception e)
          {
          }
        }
      }
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param aSchemaResource The pSchemaResource to set.
   */
  public void setSchemaResource(CXSchemaResourceKind aSchemaResource)
    {
    pSchemaResource = aSchemaResource;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param pStruct the pStructCtxFilter to set
   */
  public void setStructCtxFilter(CSDataStructTechFilter pStruct)
    {
    pStructCtxFilter = pStruct;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Stores the technical communication structure and turns its errors into diagnoses
   */
  public void setStructTechComm(CSDataStructTechComm aStructTechComm) {
    // Errors are read from the structure just stored, and each one adds a diagnosis to the entry's
    // list.
    pStructTechComm = aStructTechComm;
      
    // message stored in the structure (if no exception)
    List<CSDataStructErr> wErr = pStructTechComm.getErr();
    // A null error list adds no diagnosis.
    if (wErr != null)
      {
      for (CSDataStructErr item : wErr)
        {
        CDiagnosis wDiag = new CDiagnosis();

                      
            // An id that is null, starts with "$" or has no dot is an application error; any other
            // id is a dotted payload path whose first segment is dropped.
            String aErrId = item.getErrId();

            // Case 1 : X3 error propagated as sdata error
            if(aErrId == null || aErrId.startsWith("$")
            || !aErrId.contains(".")){
                CDiagnosisDefs.EApplicationDiagnosis aErrorCode = CDiagnosisDefs.EApplicationDiagnosis
                    .toDiagnosisCode(item.getErrId());
                // For PASSAGE no application code is set; an unknown code is traced and the raw id
                // is kept as the application code.
                if (aErrorCode != CDiagnosisDefs.EApplicationDiagnosis.PASSAGE) {
                    if (aErrorCode == null) {
                        this.getX3Context().getTracer().trace(this,
                                "Diagnosis - unknow applicatif code " + item.getErrId());
                        wDiag.setApplicationCode(item.getErrId());
                    } else {
                        wDiag.setApplicationCode(aErrorCode.getCode());
                    }
                }
                wDiag.setMessage(item.getErrMes());
            }// Case 2: Payload level error
            else {
                // Drop everything before the first dot
                aErrId = aErrId.substring(aErrId.indexOf(".") + 1);
                // an id of one dot names the structure alone
                if (!aErrId.contains(".")) aErrId += ".";

                // For "X.STR.GRP.FLD" the id is now "STR.GRP.FLD", index is 3 and the structure is
                // "STR_STC"; for "X.STR" it is "STR." with the same index.
                int index = aErrId.indexOf(".");
                String pStruct = aErrId.substring(0, index) + "_STC";
                // The description is read from the communication cache under "sdata_",
                // application, data set and structure name joined by underscores, so nothing is
                // mapped if it was never cached.
                IRsrcEntity wEntity = this.getX3Context().getCommResourceManagerService().getCache()
                        .getEntity("sdata_" + this.getRequest().getApplication()
                                + "_" + this.getRequest().getDataSet()
                                + "_" + pStruct);
                if (wEntity == null) {
                    wDiag.setMessage(
                            "can't retrieve structure payload correspondance with " + item
                                    .getErrId());
                } else {
                    CDescrSDataPayload wDescrPayload = (CDescrSDataPayload) wEntity.getContent();

                    String aCurrent = aErrId;

                    String response = "";

                    CListOfSDataPayload wListDescrPayload = (CListOfSDataPayload) wDescrPayload
                            .getAllStructure();

                    // Both start at the structure name, so the first field lookup uses the
                    // structure as its parent.
                    String elemX3 = aCurrent.substring(0, index);
                    String elemLastX3 = aCurrent.substring(0, index);
                    int lastIndex = 0;

                    // The path now starts after the structure; for "STR.GRP.FLD" it is "GRP.FLD",
                    // for "STR." it is empty.
                    aCurrent = aCurrent.substring(index + 1);
                    response = wDescrPayload.getElementSDataName();

                    // map each X3 path element to its SData name
                    while (aCurrent != null && index != -1) {
                        // lastIndex stays 0, so each step takes the text up to the next dot, or
                        // all of it on the last segment, which ends the loop.
                        index = aCurrent.indexOf(".");
                        if (index > -1) {
                            elemX3 = aCurrent.substring(lastIndex, index);
                        } else {
                            elemX3 = aCurrent.substring(lastIndex);
                        }
                        // Everything between the first "(" and the last ")" is removed, so
                        // "FLD(3)" is looked up as "FLD".
                        elemX3 = elemX3.replaceAll("\\(.*\\)", "");

                        // Each X3 name is resolved with the previous segment as parent; for
                        // "GRP.FLD" the lookups are (GRP, STR) then (FLD, GRP).
                        IDescrSDataPayLoad
                                wElemt =
                                (IDescrSDataPayLoad) wListDescrPayload
                                        .getStructureDescriptionFromX3Name(elemX3, elemLastX3);
                        // A segment with no matching description adds nothing, so the path then
                        // holds only the segments that matched.
                        if (wElemt != null) {
                            response += "." + wElemt.getElementSDataName();
                        }

                        elemLastX3 = elemX3;
                        // After the last segment index is -1, so this keeps the whole remaining
                        // text but the loop condition stops.
                        aCurrent = aCurrent.substring(index + 1);
                    }

                    // Every payload-path error gets the X3STRUCTURE code, and its path starts with
                    // the structure's SData element name.
                    wDiag.setApplicationCode(
                            CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString());
                    wDiag.setPayloadPath(response);
                    wDiag.setMessage(item.getErrMes());
                }
            }


          // The error level text is converted to a number, with 1 passed as the default, and
          // mapped to a severity.
          CDiagnosisDefs.ESeverity wSev = CDiagnosisDefs.ESeverity.toSeverity(CXStringUtils.strToInt(item.getErrLev(), 1));
          wDiag.setSeverity(wSev.toString());
          wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
          // Only ERROR and FATAL severities give the diagnosis an internal server error status;
          // other levels keep no status here.
          if (wDiag.getSeverity().equals(CDiagnosisDefs.ESeverity.ERROR.toString())
              || wDiag.getSeverity().equals(
                  CDiagnosisDefs.ESeverity.FATAL.toString()))
            {

              wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
            }
          this.getDiagnosis().add(wDiag);
        }
      }
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Adds the entry links before building the XML element
   */
  @Override
  public Element toXml(CXDomUtils aDom) throws CXSDataException
    {
    // Without a payload no links are added and the parent builds the XML alone.
    if (getSDataPayload() != null)
      {
      CSDataPayload wPayload = getSDataPayload();
      String aResourcename = getSDataPayload().getElementSDataRsrcName();
      CSchemaResourceKind wRsrc = getSchema().getResourceKind(aResourcename);
      // The self link uses the payload's URL key and is added whenever the resource kind allows
      // get, even when isShowLink is false.
      if (wRsrc.isCanGet())
        {
        getListLinks().put("self",
            new CAtomLink("self", "Refresh", "application/atom+xml;type=entry", wPayload.getUrlKey()));
        }
      // The remaining links appear only when links are to be shown.
      if (this.isShowLink())
        {
        if (wRsrc.isCanPut())
          {
          getListLinks().put("edit",
              new CAtomLink("edit", "Edit", "application/atom+xml;type=entry", wPayload.getUrlKey()));
          }
        // Schema and template links are always added here, built from the payload's base URL with
        // "$schema" and "$template" appended.
        getListLinks().put("schema",
            new CAtomLink("http://schemas.zenvonor.com/sdata/link-relations/schema", "Schema", "application/xml",
                wPayload.getBaseUrl() + "$schema"));
        getListLinks().put("template",
            new CAtomLink("http://schemas.zenvonor.com/sdata/link-relations/template", "Template",
                "application/atom+xml;type=entry", wPayload.getBaseUrl() + "$template"));
        
        if (wRsrc.isCanPost())
          {
          // The post target is the base URL followed by the resource kind named in the request,
          // not the payload's URL key.
          getListLinks().put(
              "post",
              new CAtomLink("http://schemas.zenvonor.com/sdata/link-relations/post", "Post",
                  "application/atom+xml;type=entry", wPayload.getBaseUrl() + this.getRequest().getResourceKind()));
          }

        }
      }
    // Links are added first so the parent writes them out with the entry.
    return super.toXml(aDom);
    }
  }
