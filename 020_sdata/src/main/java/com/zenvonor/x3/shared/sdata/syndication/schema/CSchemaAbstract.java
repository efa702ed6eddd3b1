package com.zenvonor.x3.shared.sdata.syndication.schema;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;

import java.io.Writer;

import org.w3c.dom.Element;

public abstract class CSchemaAbstract extends CSyndicationBase {
	
	/**
	 * writeToStream
	 * Build the XML element of this schema and flush it into the writer
	 * 
	 * @param out : Writer
	 * @param wantSchemaId : true to serialize with ids, false without
	 */	
	@Override
	public void writeToStream(Writer out, boolean wantSchemaId) {		
		try{
			CXDomUtils domBulder = new CXDomUtils();
			Element wElt = null;
			if (wantSchemaId){
				wElt = this.toXml(domBulder);
			} else {
				wElt = this.toXmlWithoutId(domBulder);
			}			
			// encapsulate the complex type element into another one 
			Element wElement = domBulder.createElement("xs:schema");
			// Add the annotation xsd namespace
			wElement.setAttribute("xmlns", CSchemaDefs.EXsd.ANNOTATION.getNameSpace());	
			// The element built by toXml or toXmlWithoutId is nested under the xs:schema wrapper;
			// when toXml returns null, as the default does, this call fails and the exception is
			// caught below.
			wElement.appendChild(wElt);
			
            // Get all attribute which contain the prefix (xmlns:....) and add it to the Element root
            addNamespaceAttributes( wElt );

			// flush into the writer
            flushElement(wElt, out , true);
            // clean
            out = null;
            domBulder = null;
            
		} catch (Exception e){
			// Any failure while building or writing is printed and swallowed, so callers get no
			// exception and the output may be partial.
			e.printStackTrace() ;
		}
	}

	/**
	 * getNamespace
	 * Get the namespace of a CSchemaDefs.EXsd, CSchemaDefs.ESme or CSchemaDefs.ESerp item
	 * 
	 * @param item : the definition item
	 * @return String : the namespace, or null for any other item
	 */
	@Override
	protected String getNameSpace(final Object item) {
		String result = null;
		// namespace 
		if ( item instanceof CSchemaDefs.EXsd ){
			result = ((CSchemaDefs.EXsd)item).getNameSpace() ;
		} else if (item instanceof CSchemaDefs.ESme ){
			result = ((CSchemaDefs.ESme)item).getNameSpace();
		} else if (item instanceof CSchemaDefs.ESerp) {
            result = ((CSchemaDefs.ESerp)item).getNameSpace() ;
        }
		return result;
	}
    /**
     * isValidElement
     * Check the element if it is valid
     * - EXsd
     * - ESme
     * @param item Element to verify
     */
    @Override
	protected boolean isValidElement(Object item) {
		boolean result = false;
		// ESerp items have a namespace in getNameSpace but are not accepted here.
		result = ( (item instanceof CSchemaDefs.EXsd) || (item instanceof CSchemaDefs.ESme));
		return result;
	}
    @Override
    public String getContentType() {
        return "application/xml";
    }

    @Override
    public void setAttributStringToElement(Element parentElt, Object AttrName, String val){
    	if (AttrName instanceof CSchemaDefs.EXsd){
    		// EXsd uses its toString as the attribute name, while ESme uses getNodeName; names of
    		// any other type are ignored.
    		parentElt.setAttribute(((CSchemaDefs.EXsd)AttrName).toString(), val);
    	} else if (AttrName instanceof CSchemaDefs.ESme){
    		 parentElt.setAttribute(((CSchemaDefs.ESme)AttrName).getNodeName(), val);
    	}
    }
    
    
    /**
	* setElementStringToElement
	* Create a child element according to the name, the parented element to add the child, and add the value
	* @param parentElt : parent element
	* @param ElementName : name of the child element
	* @param val : value of the child element
	* @return Element : the child element 
	*/	
    @Override
    public Element setElementStringToElement(Element parentElt, Object ElementName, String val){
    	Element wChildElt = null;
    	if (ElementName instanceof CSchemaDefs.ESme){
    		CSchemaDefs.ESme wDef = (CSchemaDefs.ESme)ElementName;
    		wChildElt = parentElt.getOwnerDocument().createElementNS(wDef.getNameSpace(), wDef.getNodeName());
    	}else if (ElementName instanceof CSchemaDefs.EXsd){
    		CSchemaDefs.EXsd wDef = (CSchemaDefs.EXsd)ElementName;
    		wChildElt = parentElt.getOwnerDocument().createElementNS(wDef.getNameSpace(), wDef.getNodeName());
    	}
    	// When the name is neither ESme nor EXsd, the child stays null, appending it fails, and
    	// nothing is created.
    	parentElt.appendChild(wChildElt);
    	// A null value leaves the child element empty instead of writing text.
    	if (val != null){
    		wChildElt.setTextContent(val); 
    	}
    	
    	return wChildElt;
    }
    
    /**
     * toXml. 
     * Default implementation, builds no element.
     *
     * @return null
     */
    @Override
    public Element toXml(CXDomUtils doc){ return null; }
   
}
