/*
 * Reads and writes configuration parameters as key=value pairs, either from a line-based text file
 * or from the child elements of a DOM node, and writes them back sorted into a text file. Every
 * value passes through the repository taken from the file context. A key is looked up as a field,
 * and values of encoded fields are decrypted with CCrypton on read and encrypted on write. Keys
 * unknown to the repository yield an empty value. Subclasses implement readParamsFromFile and
 * readParamsFromTextNodes, and the two load methods here fill a CAdminConfig that the caller
 * passes in.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryField;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXSortListProperties;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.encoder.CCrypton;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class CAdminAbstractConfigIniFileIO extends CAdminObject {
	protected static final String  SEP_KEYVALUE = "=" ;  //$NON-NLS-1$

	protected CAdminAbstractFileContext 	pAdminFileContext ;
	protected CAdminRepository				pReposit ;
	
	/**
	 * The repository comes from the file context, which builds it on first request from the
	 * repository file and then reuses it. The assertion rejects a null repository.
	 */
	public CAdminAbstractConfigIniFileIO(CAdminContext aContext) throws Exception {
		super(aContext);

		pAdminFileContext = aContext.getFileContext() ;
		pReposit = pAdminFileContext.getRepository() ;
		CAdminError.assertNotNull(pReposit);
	}

	/**
	 * Reads the file line by line and splits each line into key and value around SEP_KEYVALUE. The
	 * line "port=1818" gives key "port" and value "1818", decrypted first if that field is
	 * encoded. A line with an empty key gets null from the check and is skipped. A key absent from
	 * the repository is stored with an empty string. The file is opened here and closed after the
	 * last line.
	 */
	protected CAdminConfig loadParamsFromFile(final CAdminConfig aConfig, final CXFileText aFile) throws Exception {
		logBeginStep("loadParamsFromFile") ;     //$NON-NLS-1$

		String	wKey ;
		String	wValue ;
		String	wLine ;

		aFile.openReadLine();
		wLine = aFile.readLine() ;
		while (wLine != null) {
			wKey = CXStringUtils.strLeft( wLine, SEP_KEYVALUE) ;
			wValue = paramCheckValueRead(wKey, CXStringUtils.strRight(wLine,SEP_KEYVALUE) ) ;
			if ( wValue != null ) aConfig.put(wKey, wValue) ;
			wLine = aFile.readLine() ;
		}
		aFile.close();
		logWrite("nbParam=[%d] class=[%s]", aConfig.size(), aConfig.getClass().getSimpleName());  //$NON-NLS-1$
		logEndStep() ; 
		return aConfig ;
	}

	/**
	 * Walks the direct child elements of aRoot in document order, using each tag name as the key
	 * and its text as the raw value. The checked result is put into the config exactly as
	 * returned, with no null filter.
	 */
	public CAdminConfig loadParamsFromTextNodes(final CAdminConfig aConfig, final Element aRoot) throws Exception {
		logBeginStep("loadParamsFromTextNodes") ;   //$NON-NLS-1$

		String 	wKey ;
		String 	wValue ;

		Element wElmt = CXDomUtils.getFirstChildElmt(aRoot) ;
		while ( wElmt != null ) {
			wKey = wElmt.getNodeName() ;
			wValue = paramCheckValueRead(wKey, CXDomUtils.getTextNode(wElmt)) ;
			aConfig.put(wKey, wValue) ;
			wElmt = CXDomUtils.getFirstSiblingElmt(wElmt) ;
		}
		logWrite("nbParam=[%d] class=[%s]", aConfig.size(), aConfig.getClass().getSimpleName());  //$NON-NLS-1$
		logEndStep() ;
		return aConfig ;
	}

	public abstract CAdminConfig readParamsFromFile(CXFileText aFile) throws Exception ;

	public abstract CAdminConfig readParamsFromTextNodes(Element aRoot) throws Exception ;

	/**
	 * Writes one "fullName=value" line, with the value encrypted when the field is encoded. aFld
	 * must not be null, because its full name is read before the check runs.
	 */
	public void writeParamLine(final CXFileText aFile, final CAdminRepositoryField aFld, final String aValue) throws Exception {
		aFile.writeLine( aFld.getFullName() + SEP_KEYVALUE + paramCheckValueWrite(aFld, aValue));
	}

	/**
	 * Sorts the parameters with CXSortListProperties before writing, so the line order comes from
	 * that sort and not from the config's own order. Each key must resolve to a repository field
	 * through getField. The file is opened for writing here and closed at the end.
	 */
	public void writeParamsToFile(final CXFileText aFile,final CAdminConfig aParams) throws Exception {
		aFile.openWrite();
		CXSortListProperties wConfigToSave = new CXSortListProperties(aParams,true) ;
		Iterator<Map.Entry<Object,Object>> wIt = wConfigToSave.iterator() ;
		Map.Entry<Object,Object> wEnt ;
		while ( wIt.hasNext() ) {
			wEnt = wIt.next() ;
			writeParamLine(aFile, pReposit.getField((String)wEnt.getKey()), (String)wEnt.getValue());
		}
		aFile.close();
	}
	
	/**
	 * An empty value is returned unchanged, so CCrypton only receives non-empty text;
	 * paramEncodeValue applies the same rule.
	 */
	private String paramDecodeValue(final String aValue) throws Exception {
		if ( aValue.length() == 0 ) return aValue ;
		return CCrypton.X3Decrypt(aValue);
	}
	
	private String paramEncodeValue(final String aValue)  throws Exception {
		if ( aValue.length() == 0 ) return aValue ;
		return CCrypton.X3CryptPrefixedString(aValue) ; 
	}

	/**
	 * Returns null when there is no field and the raw value for a plain field. For an encoded
	 * field it returns the decrypted value when aRead is true and the encrypted value otherwise.
	 */
	private String paramCheckValue(final CAdminRepositoryField aFld, final String aValue,boolean aRead  ) throws Exception {
		if ( aFld != null ) {
			if ( aFld.isEncoded() ) {
				return aRead ? paramDecodeValue(aValue) : paramEncodeValue(aValue) ;
			} else return aValue ;
		}
		return null ;
	}

	/**
	 * Handles three cases: an empty key gives null, a key with no repository field gives "", and a
	 * known key defers to the field overload. The second getField argument is the negation of
	 * aRead, which is false in every shown call, since only paramCheckValueRead reaches this
	 * overload.
	 */
	private String paramCheckValue(final String aKey, String aValue,boolean aRead) throws Exception {
		if ( aKey.length() != 0 ) {
			CAdminRepositoryField wField = pReposit.getField(aKey, ! aRead);
			if ( wField != null ) {
				return paramCheckValue(wField, aValue, aRead) ;
			} else return "" ; //$NON-NLS-1$
		} else return null;
	}
	
	private String paramCheckValueRead(final String aKey, String aValue) throws Exception {
		return paramCheckValue(aKey, aValue, true) ;
	}

	private String paramCheckValueWrite(final CAdminRepositoryField aField, String aValue) throws Exception {
		return paramCheckValue(aField, aValue, false) ;
	}
}
