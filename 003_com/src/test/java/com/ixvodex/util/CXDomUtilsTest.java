/*
 * Checks the DOM helpers on parsed text, on element search by tag and id, on typed value reads,
 * and on a built document written to XML and parsed back.
 */
package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The DOM helpers as the admin requests and the repository use them. */
class CXDomUtilsTest
{
  @Test
  void findByTagAndIdAndReadTexts() throws Exception
  {
    // The input mixes a comment, a CDATA section and a port text that is not a number, so each
    // reader meets an edge case.
    CXDomUtils wDom = new CXDomUtils(
        "<libs><lib id=\"A\">first</lib><!-- c --><lib id=\"B\"><![CDATA[x<y]]> z</lib><port>80a</port></libs>");
    Element wB = CXDomUtils.getFirstChildElmtByTagAndId(wDom.getRootElmt(), "lib", "B");
    // text and CDATA children are joined
    assertEquals("x<y z", CXDomUtils.getTextNode(wB));
    // Search by tag and one attribute over the whole document finds the same element as the child
    // search.
    assertEquals(wB, wDom.getNodeByTagNameAndOneAtt("lib", "id", "B"));
    // An id with no match gives null rather than an exception.
    assertNull(CXDomUtils.getFirstChildElmtByTagAndId(wDom.getRootElmt(), "lib", "C"));
    // a missing element or a text that is no int gives null, not 0
    assertNull(CXDomUtils.getValueInt(CXDomUtils.getFirstChildElmtByTag(wDom.getRootElmt(), "port")));
    assertNull(CXDomUtils.getValueBool(null));
  }

  @Test
  void builtDomSerializesAndReadsBack() throws Exception
  {
    CXDomUtils wDom = new CXDomUtils();
    Element wRoot = wDom.setRootElmt("x3webadmin");
    CXDomUtils.appendOnOffChildElmt(wRoot, "status", true);
    CXDomUtils.appendIntChildElmt(wRoot, "port", 1815);
    // The ampersand must be escaped when written and come back unchanged, as the last assertion
    // checks.
    CXDomUtils.appendTextChildElmt(wRoot, "host", "a&b");

    CXDomUtils wRead = new CXDomUtils(wDom.toXml());
    Element wReadRoot = wRead.getRootElmt();
    assertEquals("x3webadmin", wReadRoot.getNodeName());
    assertTrue(CXDomUtils.getValueBool(CXDomUtils.getFirstChildElmtByTag(wReadRoot, "status")));
    assertEquals(1815, CXDomUtils.getValueInt(CXDomUtils.getFirstChildElmtByTag(wReadRoot, "port")));
    assertEquals("a&b", CXDomUtils.getValueStr(CXDomUtils.getFirstDescElmtByTag(wReadRoot, "host")));
  }
}
