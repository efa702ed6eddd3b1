/*
 * Composite restorable that holds a list of restorables and runs restore or clean on each one in
 * insertion order, inside a logged step. Its description reports only the list size.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CStringFacilities;

import java.util.ArrayList;

public class CRestorables extends CAdminObject implements IRestorable {
  private final static String LIB_SIZE = "Size";
  private ArrayList<IRestorable> pRestorables;

  public CRestorables(CAdminContext aContext) throws Exception {
    super(aContext);

    pRestorables = new ArrayList<IRestorable>();
  }

  /**
   * Each item's description is logged as it is stored, and adding the same item twice keeps both
   * entries.
   */
  public void add(IRestorable aRestorable) {
    logWrite("Store Restorables [%s]", aRestorable.toStringDescr());
    pRestorables.add(aRestorable);
  }

  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LIB_SIZE, pRestorables.size());
    return aSB;
  }

  @Override
  public int getLengthOfDescr() {
    return 128;
  }

  @Override
  public void restore() throws Exception {
    logBeginStep("restore all IRestorables");

    // If one item throws, the later items are not processed and logEndStep is not reached.
    int wMax = pRestorables.size();
    for (int wI = 0; wI < wMax; wI++)
      pRestorables.get(wI).restore();

    logEndStep();
  }

  @Override
  public void clean() throws Exception {
    logBeginStep("clean all IRestorables");

    // Cleaning follows the same order and stops at the first exception, just as restore does.
    int wMax = pRestorables.size();
    for (int wI = 0; wI < wMax; wI++)
      pRestorables.get(wI).clean();

    logEndStep();
  }

  public String toStringDescr() {
    return addDescrInSB(new StringBuilder(128)).toString();
  }
}
