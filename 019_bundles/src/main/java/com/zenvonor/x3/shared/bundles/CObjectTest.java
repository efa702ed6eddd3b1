package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

/**
 * Description of class CObjectTest :<br>
 * <p>
 *
 */
class CObjectTest extends CObjectBase
  {
  static final String LIB_IT      = "InstanciateTime";

  /**
   * pInstanciateTime is never assigned in this class, so it stays at 0 when formatted with this
   * pattern.
   */
  static final String PATERN_IT   = "yyyy/MM/dd HH:mm:ss";

  // member
  private long pInstanciateTime;

  // -- Construction

  /**
   *
   */
  CObjectTest()
    {super();
    }

  // -- Accessors

  private String getInstanciateTime()
    {
    return CStringFacilities.time2StringFormated(pInstanciateTime,PATERN_IT);
    }

  // -- Transformation to string

  /**
   * To describe encapsulated info in StringBuilder.
   *
   * @param aSB
   * @return
   * @see com.zenvonor.x3.shared.bundles.CObjectBase#addDescrInSB(java.lang.StringBuilder)
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
    {
    CStringFacilities.addInStringDescr(aSB,LIB_IT,getInstanciateTime());
    return aSB;
    }

  /**
   * To describe encapsulated info in CTraceBuffer.
   *
   * @param aTB
   * @return
   * @see com.zenvonor.x3.shared.bundles.CObjectBase#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
   */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
    aTB.appendDescr(LIB_IT,getInstanciateTime());
    return aTB;
    }

  }
