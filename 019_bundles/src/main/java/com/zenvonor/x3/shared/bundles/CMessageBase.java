/*
 * Message value holding an EMessageObject kind, a sender string and string properties; subclasses
 * set these through the protected constructor and addProperty. Both description methods write the
 * kind's enum name under "Objec", the sender under "From", then one key/value entry per property.
 * One writes to a StringBuilder and the other to a CTraceBuffer.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Description of class CMessageBase :<br>
 * <p>
 *
 */
public class CMessageBase extends CObjectBase implements IMessage
  {
  static final String LIB_FROM  = "From";
  static final String LIB_OBJECT= "Objec";

  private String pFrom;
  private EMessageObject pMessageObject;
  /**
   * Properties is a hash table, so the order in the descriptions and in getPropertiesKeys follows
   * hashing, not insertion.
   */
  private Properties pProperties= new Properties();

  // -- Construction

  /**
   * @param aMessageObject
   * @param aFrom
   */
  protected CMessageBase(EMessageObject aMessageObject, String aFrom)
    {super();
    pMessageObject= aMessageObject;
    pFrom         = aFrom;
    }

  // -- Methods

  /**
   * To describe encapsulated info in StringBuilder.
   *
   * @param aSB
   * @return
   * @see com.ixvodex.util.IStringDescriber#addDescrInSB(java.lang.StringBuilder)
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
    {
    // getMessageObject must not be null here, because name() is called on it.
    CStringFacilities.addInStringDescr(aSB,LIB_OBJECT,getMessageObject().name());
    CStringFacilities.addInStringDescr(aSB,LIB_FROM,getFrom());

    Iterator<Map.Entry<Object,Object>> wProps= pProperties.entrySet().iterator();
    while(wProps.hasNext())
      {
      Map.Entry<Object,Object> wEntry =wProps.next();
      // The String casts hold because the map is private and addProperty, its only writer here,
      // stores String keys and values.
      CStringFacilities.addInStringDescr(aSB,(String)wEntry.getKey(),(String)wEntry.getValue());
      }
    return aSB;
    }

  /**
   * To describe encapsulated info in CTraceBuffer.
   *
   * @param aTB
   * @return
   * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
   */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
    aTB.appendDescr(LIB_OBJECT,getMessageObject().name());
    aTB.appendDescr(LIB_FROM,getFrom());

    Iterator<Map.Entry<Object,Object>> wProps= pProperties.entrySet().iterator();
    while(wProps.hasNext())
      {
      Map.Entry<Object,Object> wEntry =wProps.next();
      aTB.appendDescr((String)wEntry.getKey(),(String)wEntry.getValue());
      }
    return aTB;
    }

  /**
   * Setting an id that already exists replaces its previous value.
   */
  protected void addProperty(String aId, String aValue)
    {
    pProperties.setProperty(aId,aValue);
    }

  @Override
  public String getFrom()
    {
    return pFrom;
    }

  @Override
  public EMessageObject getMessageObject()
    {
    return pMessageObject;
    }

  @Override
  public List<String> getPropertiesKeys()
    {
    // A new list is built on each call, so callers can change it without affecting the properties.
    ArrayList<String> wList= new ArrayList<>();
    Enumeration<Object> wKeys= pProperties.keys();
    while(wKeys.hasMoreElements())
      {
      wList.add((String)wKeys.nextElement());
      }
    return wList;
    }

  @Override
  public String getProperty(String aId)
    {
    // Returns null when aId was never added.
    return pProperties.getProperty(aId);
    }

  }
