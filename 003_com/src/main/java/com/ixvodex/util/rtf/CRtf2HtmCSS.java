/*
 * Exposes the JDK's non-public CSS conversion from a StyleConstants attribute value to a CSS
 * value, using reflection. The constructor resolves the method once into a static field that every
 * instance shares. my_styleConstantsValueToCSSValue then invokes that method with this instance as
 * the receiver.
 */
package com.ixvodex.util.rtf;

import com.ixvodex.util.CException;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

public class CRtf2HtmCSS extends CSS {

	private static Method s_styleConstantsValueToCSSValue = null ;		

	private static final long serialVersionUID = 1L;

	public CRtf2HtmCSS() {
		initPrivates();
	}
	
	public Object my_styleConstantsValueToCSSValue(StyleConstants sc, Object styleValue) throws IOException	{
		try	{			
			// If the lookup failed, the field is still null and invoke throws
			// NullPointerException. That exception, and any other reflection failure, is rewrapped
			// as an IOException.
			return s_styleConstantsValueToCSSValue.invoke(this, new Object[]{sc, styleValue}) ;
		}
		catch (Exception e)	{
			throw new IOException( e.getMessage(), e ) ;	
		}
	}
	
	// Looks up the non-public CSS.styleConstantsValueToCSSValue once and makes it callable.
    private void initPrivates() {
		try	{
			// An earlier instance may already have resolved the method; a failed lookup leaves
			// null, so each new instance tries again.
			if (s_styleConstantsValueToCSSValue != null) return ;
			
            s_styleConstantsValueToCSSValue = CSS.class.getDeclaredMethod( "styleConstantsValueToCSSValue",
            																 new Class[]{StyleConstants.class, Object.class} );
            s_styleConstantsValueToCSSValue.setAccessible(true);
        }
        catch (Exception e) {
			// Lookup failures are only printed, so construction does not fail because of them.
			System.out.println( CException.eInString(e) ) ;
        }
	}	
	
}
