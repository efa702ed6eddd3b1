/*
 * Holds a request's URI, URL, HTTP method and body as plain strings, each read and written through
 * its own getter and setter, and maps to an XML element named SdataRequest with an empty
 * namespace.
 */
package com.zenvonor.x3.sdata.server.testers;

import com.zenvonor.x3.xml.ann.IXMLElement;

@IXMLElement(name = "SdataRequest", nameSpace = "")
public class CSDataTestRequest
{
 private String uri;
 private String urL;
 private String httpMethod;
 /**
  * Stays null until setBody is called; no setter checks or changes the value it stores.
  */
 private String body;
  public String getUri()
  {
      return uri;
  }

    public String getUrL()
    {
        return urL;
    }

    public String getHttpMethod()
    {
        return httpMethod;
    }

    public String getBody()
    {
        return body;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public void setUrL(String urL)
    {
        this.urL = urL;
    }

    public void setHttpMethod(String httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public void setBody(String body)
    {
        this.body = body;
    }
}
