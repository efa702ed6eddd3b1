package com.zenvonor.x3.shared.sdata.syndication.x3.schema;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CX3StructureTraverserSData;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * This class corresponds to an XML schema resourcetype element.
 *
 */
public class CXSchemaTypeResource extends CSchemaTypeResource {

  /*-------------------------------------------------------------------------*/
  /**
   * The structure STC code
   */
  private String                pStcResCode;

  /**
   * The stc maxi value for clob
   */
  private int                   pStcClobMaxSize;

  /**
   * The STC correspondance use to generate Reference and put the traverser in activation
   */
  private CDescrSDataPayload    desrcStructureX3;

  /**
   * The trt code to use in TRT traverser
   */
  private String                ptrtCode;

  /*-------------------------------------------------------------------------*/
  /**
   * The prop used to get reference to generate link
   */
  private CSchemaProperty       pPropertyWithSerpReference;

  /**
   * The debug option
   */
  private boolean               pDebug;
  
  /*-------------------------------------------------------------------------*/
  /**
   * The dos solution
   */
  private final String solution;
  
  /**
   * The x3 folder
   */
  private final String folder;

  /*-------------------------------------------------------------------------*/
  /**
   * The constructor
   *
   * @param aSchema The schema model
   * @param aName The resource type name
   */
  public CXSchemaTypeResource(ISchema aSchema, String aName)
    {
    super(aSchema, aName);

    // load the dos solution and the x3 folder
    solution = aSchema.getContract().getApplicationName();
    folder   = aSchema.getContract().getDataSet();
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Search prop to generate reference link
   */
  public CSchemaProperty getPropertyFromSerpReference()
    {
    // The first matching property is cached, so later changes to the property list are not seen;
    // when no property is a reference the result stays null and the scan is repeated on every
    // call.
    if (pPropertyWithSerpReference == null)
      {
      CXSchemaProperty wFind = null;
      // The loop stops at the first property flagged as a reference, so list order decides which
      // one is used.
      for (int i = 0; i < getProperties().size() && wFind == null; i++)
        {
        CXSchemaProperty item = (CXSchemaProperty) getProperties().get(i);
        if (item.isReference())
          {
          wFind = item;
          }
        }
      pPropertyWithSerpReference = wFind;
      }
    return pPropertyWithSerpReference;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Search prop with a technical spec
   */
  public CSchemaProperty getPropertyFromSerpTechnical(String techInfo)
    {
    CSchemaProperty wFind = null;
    // Unlike the reference lookup this result is not cached, and it stops at the first property
    // whose technical spec matches, ignoring case.
    for (int i = 0; i < getProperties().size() && wFind == null; i++)
      {
      CXSchemaProperty item = (CXSchemaProperty) getProperties().get(i);
      if (item.getTechnical() != null && item.getTechnical().equalsIgnoreCase(techInfo))
        {
        // When the matching property is itself a resource type, the search goes down into that
        // type with the same spec and its result, possibly null, is taken instead of the property.
        if (item.getType() instanceof CXSchemaTypeResource)
          {
          wFind = ((CXSchemaTypeResource) item.getType()).getPropertyFromSerpTechnical(techInfo);
          }
        else
          {
          wFind = item;
          }
        }
      }
    return wFind;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Set field
   */
  @Override
  protected void setReadedAttribut(Attr aAttre, Object aDef)
    {
    super.setReadedAttribut(aAttre, aDef);
    // Each attribute is compared against every definition, so these checks run independently after
    // the parent has handled the attribute.
    if (aDef == CSchemaDefs.ESerp.STCRESCODE)
      {
      pStcResCode = aAttre.getValue();
      // start traverser and find corresponding STC (only if correspondance is expected)
      CX3StructureTraverserSData wTraverser = new CX3StructureTraverserSData(null, this.pStcResCode + "_STC", solution, folder, getX3Context().getResourceManagerService(),
          false, this.getSchema());
      // Properties added before this attribute is read get no payload description, because
      // addProperty and addProperties only attach one when this field is set.
      desrcStructureX3 = (CDescrSDataPayload) wTraverser.getDescrRoot();
      }
    if (aDef == CSchemaDefs.ESerp.STCCLOBMAXSIZE)
      {
      // A value that cannot be parsed as an integer is stored as -1.
      pStcClobMaxSize = CXStringUtils.strToInt(aAttre.getValue(), -1);
      }
    if (aDef == CSchemaDefs.ESerp.TRTCODE)
      {
      ptrtCode = aAttre.getValue();
      }
    if (aDef == CSchemaDefs.ESerp.DEBUG)
      {
      pDebug = CXStringUtils.strToBoolean(aAttre.getValue());
      }

    }

  /*-------------------------------------------------------------------------*/
  /**
   * Used to read xml
   */
  @Override
  public void initAttributMatching()
    {
    super.initAttributMatching();
    // These definitions must be registered for setReadedAttribut to be called with them while the
    // XML is read.
    pListAttributMatch.add(CSchemaDefs.ESerp.STCRESCODE);
    pListAttributMatch.add(CSchemaDefs.ESerp.STCCLOBMAXSIZE);
    pListAttributMatch.add(CSchemaDefs.ESerp.DEBUG);
    pListAttributMatch.add(CSchemaDefs.ESerp.TRTCODE);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return Returns the pStcResCode.
   */
  public String getStcResCode()
    {
    return (pStcResCode);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param pStcResCode The pStcResCode to set.
   */
  public void setStcResCode(String pStcResCode)
    {
    this.pStcResCode = pStcResCode;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * Create pPorperty
   */
  @Override
  public void addProperty(CSchemaResourceKind rk, String aId, CSchemaType aType)
    {
    CXSchemaProperty wProp = new CXSchemaProperty(getSchema(), rk, aId, aType);
    if (desrcStructureX3 != null)
      {
      // The description is looked up by the SData property id; a name with no match is passed on
      // as whatever the lookup returns.
      IDescrSDataPayLoad wDescr = desrcStructureX3.getDescrFromSDataName(aId);
      wProp.setDescrPayload(wDescr);
      }
    this.getProperties().add(wProp);
    }

  /*-------------------------------------------------------------------------*/
  /*
   * @see com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource#addProperties(com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource,
   *      org.w3c.dom.Element)
   */
  @Override
  protected CSchemaProperty addProperties(CSchemaTypeResource aResource, Element aChildElt) throws CXSDataException
    {
    CXSchemaProperty wProp = new CXSchemaProperty(getSchema(), this);
    // The property must be read from XML first so that its name is known for the description
    // lookup.
    wProp.fromXml(aChildElt);
    if (desrcStructureX3 != null)
      {
      IDescrSDataPayLoad wDescr = desrcStructureX3.getDescrFromSDataName(wProp.getName());
      wProp.setDescrPayload(wDescr);
      }
    this.getProperties().add(wProp);
    return wProp;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return Returns the pDebug.
   */
  public boolean isDebug()
    {
    return (pDebug);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param pDebug The pDebug to set.
   */
  public void setDebug(boolean pDebug)
    {
    this.pDebug = pDebug;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return Returns the trtCode.
   */
  public String getTrtCode()
    {
    return (ptrtCode);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param ptrtCode The trtCode to set.
   */
  public void setTrtCode(String ptrtCode)
    {
    this.ptrtCode = ptrtCode;
    }

  }
