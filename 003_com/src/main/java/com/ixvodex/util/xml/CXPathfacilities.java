package com.ixvodex.util.xml;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * This class is dedicated to any use of XPathApi class It will become an
 * utilities pot for those who need to make great use of SelectXpath
 * It allow you to use XPath in you XML document parsing
 */
public class CXPathfacilities {

    /**
     * it get the child Nodes
     * from the parent node (which come from the documentNode)
     * of the father tag Name
     * which have the attribute id set to the value id
     */
    public static NodeList getNodeListByTagNameAndOneAtt(Document aDoc,String aTagName,String aAttribId,String aAttribValue) {
        // The attribute value is quoted by toXPathLiteral; the tag and attribute names are
        // inserted as given.
        String wXpathString = "//" + aTagName + "[@" +aAttribId + "=" + toXPathLiteral(aAttribValue) + "]";
        try {
            return XPathAPI.selectNodeList(aDoc, wXpathString);
        } catch (Exception ex) {
            // An XPath failure comes back as null, the same as a missing result, so callers cannot
            // tell them apart.
            return null;
        }
    }

    /**
     * get the node list matching the XPath from the given node
     */
    public static NodeList getNodeListByXPATH(Node aNode, String aXPath) throws Exception{
        return XPathAPI.selectNodeList(aNode,aXPath);
    }

    /**
     * it get the child Node
     * from the parent node (which come from the documentNode)
     * of the father tag Name
     * which have the attribute id set to the value id
     */
    public static Node getNodeByTagNameAndOneAtt(Document aDoc,String aTagName,String aAttribId,String aAttribValue) {
        String wXpathString = "//" + aTagName + "[@" +aAttribId + "=" + toXPathLiteral(aAttribValue) + "]";
        try {
            return getNodeByXPATH(aDoc,wXpathString);
        } catch (Exception ex) {
            // Errors are reported as null, as in getNodeListByTagNameAndOneAtt.
            return null;
        }
    }

    /*
     * gets back the element goal
     * Attention :
     * ce n'est pas un NodeList / note a retenir
     */
    public static Node getNodeByXPATH(Document aDoc,String aXpathTagName) throws Exception{
        // Returns only the first match in document order, or null when nothing matches.
        return XPathAPI.selectSingleNode(aDoc,aXpathTagName);
    }

    // Quotes a value as an XPath string literal; uses concat() when it holds both quote kinds
    private static String toXPathLiteral(String aValue) {
        // A null value becomes the literal "null" inside double quotes.
        if (aValue == null || aValue.indexOf('"') < 0) {
            return "\"" + aValue + "\"";
        }
        if (aValue.indexOf('\'') < 0) {
            return "'" + aValue + "'";
        }
        // The limit of -1 keeps trailing empty parts, so every double quote is restored; e.g.
        // a"b'c gives concat("a", '"', "b'c").
        String[] wParts = aValue.split("\"", -1);
        StringBuilder wSB = new StringBuilder("concat(");
        for (int wI = 0; wI < wParts.length; wI++) {
            if (wI > 0) {
                wSB.append(", '\"', ");
            }
            wSB.append('"').append(wParts[wI]).append('"');
        }
        return wSB.append(')').toString();
    }
}
