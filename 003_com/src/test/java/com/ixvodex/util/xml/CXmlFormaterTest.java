/*
 * Checks that the XML formatter keeps the declaration and the body, and how it rewrites empty
 * elements, attributes split over lines and CDATA.
 */
package com.ixvodex.util.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.trace.CTraceLocal;
import com.ixvodex.tracecli.CTracerConsole;

import org.junit.jupiter.api.Test;

/** The formatter with the tracer a tester gives it (CBaseTester.initTester: CTraceLocal, debug). */
class CXmlFormaterTest
{
  @Test
  void formatsTheBodyWithATestersTracer()
  {
    String wText = format("<?xml version=\"1.0\"?><a><b>x</b></a>");
    assertTrue(wText.startsWith("<?xml version=\"1.0\"?>"), wText);
    assertTrue(wText.contains("<b>x</b>"), wText);
    assertTrue(wText.contains("</a>"), wText);
  }

  @Test
  void formatsIndentedXml()
  {
    String wText = format("<a>\n  <e/>\n  <b\n\ty=\"2\">t</b>\n  <c><![CDATA[x]]>\n  </c>\n</a>");
    // An empty element comes out as an open and close tag pair followed by a line break.
    assertTrue(wText.contains("<e></e>\n"), wText);
    assertTrue(wText.contains("<b y=\"2\" >t</b>"), wText);
    // Whitespace between the CDATA section and its closing tag is dropped.
    assertTrue(wText.contains("<![CDATA[x]]></c>"), wText);
  }

  private static String format(String aXml)
  {
    return new CXmlFormater(new CTraceLocal("test", new CTracerConsole())).format(aXml);
  }
}
