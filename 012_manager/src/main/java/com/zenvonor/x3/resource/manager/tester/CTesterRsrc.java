/*
 * Test fixture for the resource manager bundle, registered under the test name "rsrc" and reached
 * through a lazily created shared instance. getX3Solutions reads an XML file under the service's
 * base test directory and turns each "solution" element into a CSolution, giving null when the
 * file is absent or cannot be read.
 */
package com.zenvonor.x3.resource.manager.tester;

import com.ixvodex.util.CXFileText;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.IX3World;
import com.zenvonor.x3.shared.bundles.unit.tests.CTestMessage;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;
import com.zenvonor.x3.shared.bundles.x3world.CSolution;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@X3Test(name="rsrc",help="test resource manager bundle")
public class CTesterRsrc extends CTesterBase
{
  /**
   * Both getters create this on first use and then return the same object.
   */
  private static CTesterRsrc sTester=null;

  private static String TESTDIR= "resource.manager";
  /**
   * Relative to the base test directory; getX3Solutions appends ".xml", giving for example
   * base/resource.manager/test_x3world.xml on Unix.
   */
  private static String X3WORLD= TESTDIR + File.separatorChar+"test_x3world";

  public static CTesterRsrc getCTesterRsrc(){
    if (sTester == null) {
      sTester = new CTesterRsrc();
    }
    return sTester;  
  }
  
  public static CTesterRsrc getTester(){
    if (sTester == null) {
      sTester = new CTesterRsrc();
    }
    return sTester;
  }
  public static void main(String[] args) {

  }
  @X3Context
  @Override
  public ICommContext getX3Context()
  {
    return null;
  }

  public List<IX3World> getX3Solutions()
  {
    String wX3WorldPath = getX3Context().getServiceConfig().getBaseTestDir().getAbsolutePath() + File.separatorChar +X3WORLD+".xml";
    List<IX3World> wSol = new ArrayList<IX3World>();
    CXFileText wFiletxt = new CXFileText(wX3WorldPath);
    // A file with no "solution" elements yields an empty list, while a missing file or any read or
    // parse exception yields null.
    if (wFiletxt.exists()) {
      try {
        Document wDom = CDomFacilities.getDocument(wFiletxt.readAll());
        // Matches "solution" elements at any depth, in document order.
        NodeList wElt = wDom.getElementsByTagName("solution");
        for (int i = 0; i < wElt.getLength(); i++) {
          Node wItem = wElt.item(i);
          if (wItem instanceof Element) {
            wSol.add(new CSolution(null).fromXml((Element)wItem));
          }
        }
        return wSol;
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }
  @X3Test(name="initX3Pools",help="test  get Dom")
  public void initX3Pools()
  {
  }
  public CTestMessage testGetHttpResource()
  {
    // The solution list is discarded, and the method always returns null.
    getX3Solutions();
    return null;
  }

}
