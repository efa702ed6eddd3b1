/*
 * Supplies one lazily built, shared serializer that turns objects annotated with IXMLElement and
 * IXMLElementObject into a DOM through inherited serialization.
 */
package com.zenvonor.x3.sso.sage.request.serializer;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlDefault;
import com.ixvodex.util.xml.serialiser.CXSerialiserXmlDefault;
import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

import org.w3c.dom.Element;

public class CXmlSerializer extends CXSerialiserXmlDefault implements IXmlSerializer
{
    static private CXmlSerializer sSerializer; 
    
    public CXmlSerializer(CXSerialiserHandlerXmlDefault aDefaultHandler)
    {
        super("get", "set", aDefaultHandler);
    }
	
	/**
	 * Only the first call builds the pair; handler and serializer refer to each other, so the
	 * handler receives the serializer after construction, and both annotation types map to it.
	 */
	public static CXmlSerializer getSerializer()
	{
		if(sSerializer == null)
		{
			CXSerialiserHandlerXmlDefault whandler;
			whandler = new CXSerialiserHandlerXmlDefault();
			sSerializer = new CXmlSerializer(whandler);
			whandler.setSerialiser(sSerializer);
			sSerializer.getHandlerMap().addAnnotationHandler(IXMLElement.class, whandler);
			sSerializer.getHandlerMap().addAnnotationHandler(IXMLElementObject.class, whandler);
		}
		return sSerializer;
    }

  /**
   * Callers using getSerializer share one instance, so serialize and getDom must stay in this
   * order within a call.
   */
  @Override
  public CXDomUtils toXml(Object anObject) throws Exception
  {
      serialize(anObject);
      return getDom();
  }

  @Override
  public Object fromXml(Element anObject) throws Exception
  {
      return null;
  }
}
