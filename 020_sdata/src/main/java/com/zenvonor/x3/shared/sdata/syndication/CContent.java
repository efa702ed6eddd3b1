/*
 * Copies another IContent at construction: its content type, string dump and XML element are read
 * once and kept, and the getters return what was kept. The provider context is the only value set
 * afterwards.
 */
package com.zenvonor.x3.shared.sdata.syndication;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;

import org.w3c.dom.Element;

public class CContent implements IContent {

    String pContent = null;
    String pContenttype = null;
    Element pXml = null;
    private IProviderContext aProviderContext;

    public CContent(IContent aContent) {
        pContenttype = aContent.getContentType();
        pContent = aContent.dumpInString();
        try {
            // A fresh CXDomUtils is passed in; if toXml throws, the trace is printed and pXml
            // stays null, so toXml below then returns null.
            pXml = aContent.toXml(new CXDomUtils());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getContentType() {
        return pContenttype;
    }

    @Override
    public Element toXml(CXDomUtils doc) {

        // Ignores doc and returns the element built in the constructor.
        return pXml;
    }

    @Override
    public Element toXmlWithoutId(CXDomUtils doc) throws CXSDataException{
        return null;
    }

    @Override
    public String dumpInString() {
        return pContent;
    }

    @Override
    public void setProviderContext(IProviderContext aContext) {
        aProviderContext = aContext;
    }

    /* (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.IContent#getProviderContext()
     */
    @Override
    public IProviderContext getProviderContext() {
        return aProviderContext;
    }

}
