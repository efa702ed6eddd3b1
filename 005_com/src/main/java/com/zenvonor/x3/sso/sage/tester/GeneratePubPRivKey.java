/*
 * Command-line check that reads an XML file and prints it, its Base64 encoding and the decoded
 * text. It then parses the file into a document and loads an authentication token from the root
 * element. Finally it prints the token's email address and whether it is valid.
 */
package com.zenvonor.x3.sso.sage.tester;

import com.ixvodex.util.CXFileText;
import com.ixvodex.util.encoder.CBase64Decoder;
import com.ixvodex.util.encoder.CBase64Encoder;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.sso.sage.element.CAuthenticationToken;

import org.w3c.dom.Document;

public class GeneratePubPRivKey
{
  private static CPrivatePublicKeyTester sTester = null;

  public static void main(String[] args)
  {
    CAuthenticationToken wToken = new CAuthenticationToken();
    Document wDom = null;
    CXFileText wFile = new CXFileText("/home/x3/test.xml");

    try
    {
      // Read the file and round-trip it through Base64
      String wXmlFlow = wFile.readAll();
      System.out.println(wXmlFlow);
      CBase64Encoder wEncoder = new CBase64Encoder(wXmlFlow.getBytes());
      System.out.println(wEncoder.getString());
      // The decoder takes the encoder's own output, so the third print can be compared with the
      // first.
      CBase64Decoder wBase64 = new CBase64Decoder(wEncoder.getString());
      byte[] wByte = wBase64.getBytes();
      System.out.println(new String(wByte, "UTF-8"));

      // Parses the text as read from the file, not the decoded bytes.
      wDom = CDomFacilities.getDocument(wXmlFlow, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Load the token from the parsed document
    wToken.fromXml(wDom.getDocumentElement());
    System.out.println(wToken.getEmailAddress());
    System.out.println(wToken.isValidEntity());
  }

}
