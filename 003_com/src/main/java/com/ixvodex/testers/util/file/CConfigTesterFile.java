/*
 * Tester configuration that hands the command-line arguments unchanged to the CConfigTester
 * constructor and adds nothing.
 */
package com.ixvodex.testers.util.file;

import com.ixvodex.util.tester.CConfigTester;

public class CConfigTesterFile extends CConfigTester {
  private static final long serialVersionUID = 3257282543748461111L;

  public CConfigTesterFile(String[] aArgs) {
    super(aArgs);
  }

}
