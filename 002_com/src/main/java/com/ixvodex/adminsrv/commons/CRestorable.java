/*
 * Abstract base for restorable items: each subclass supplies its kind, and every description
 * starts with that kind's enum name under the RestorableKind label.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CStringFacilities;

public abstract class CRestorable extends CAdminObject implements IRestorable {

  private final static String LIB_KIND = "RestorableKind";

  public CRestorable(CAdminContext aContext) throws Exception {
    super(aContext);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LIB_KIND, getKindInString());
    return aSB;
  }

  public abstract ERestorableKind getKind();

  public String getKindInString() {
    return getKind().name();
  }

  @Override
  public int getLengthOfDescr() {
    return 128;
  }

  /**
   * The initial capacity of 128 matches getLengthOfDescr, and subclasses that extend addDescrInSB
   * append their fields after the kind.
   */
  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(128)).toString();
  }
}
