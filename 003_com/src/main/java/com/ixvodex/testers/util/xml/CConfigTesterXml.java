/*
 * Tester configuration that hands the command-line arguments unchanged to the CConfigTester
 * constructor.
 */
package com.ixvodex.testers.util.xml;

import com.ixvodex.util.tester.CConfigTester;

public class CConfigTesterXml extends CConfigTester {
  private static final long serialVersionUID = 3689070629811009073L;

  public CConfigTesterXml(String[] aArgs) {
    super(aArgs);
  }
}
