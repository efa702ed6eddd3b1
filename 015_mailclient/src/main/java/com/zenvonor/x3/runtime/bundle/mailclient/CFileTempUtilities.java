/*
 * At construction, creates a temp file named from the given name, a process-wide counter and a
 * timestamp, marked for deletion at JVM exit. It then fills the file either from a byte array or
 * from a URL stream, with an optional Proxy-Authorization header. Both public constructors chain
 * to the private one, so the file exists before any copy starts. Failures come out as
 * CMailException with a CFileTempUtilException code and a message looked up in CResources by key.
 * getTempFileUrl exposes the file as the file prefix plus its absolute path.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.zenvonor.x3.shared.bundles.CToolObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * CFileTempUtilities
 *
 */
public class CFileTempUtilities extends CToolObject
{
	private static final String EXT_TEMP_FILE = ".tmp" ;
	/**
	 * Prepended as-is to the absolute path in getTempFileUrl, with no further escaping.
	 */
	private static final String PROTOCOL_TEMP_FILE = "file:///" ;
	
	private static final String LIB_NAME = "name" ;
	private static final String LIB_FILENAME = "FileName" ;
	private static final String LIB_TEMPFILEURL = "TempFileUrl" ;
	/**
	 * Request header name set on the URL connection only when a proxy authorization value is
	 * present.
	 */
	private static final String LIB_PROXY_AUTHORIZATION = "Proxy-Authorization" ;
	
	/**
	 * Resource keys, not message texts; pResources resolves them with the file path, URL or blob
	 * length as arguments.
	 */
	private static final String MESS_MALFORMED_URL = "error.tempfile.url.malformed" ;
	private static final String MESS_FILE_NOT_FOUND = "error.tempfile.file.not.found" ;
	private static final String MESS_IO_ERROR = "error.tempfile.copy.url" ;
	private static final String MESS_CANT_COPY_BLOB = "error.tempfile.copy.blob" ;
	
	private String pName ;
	private String pFileName ;
	private File pFile ;
	private String pProxyAuthorization ;		
	
	private CResources pResources ;
	
	/**
	 * Constructor
	 */
	private CFileTempUtilities(CResources aResources, String aName) throws Exception
	{
		super() ;
		this.pResources = aResources ;
		// The name is stored before init so the description and trace see it; init then builds the
		// file name and creates the file that the copy steps need.
		this.setName(aName) ;
		
		this.init(aName) ;
		
		this.traceInstanciate() ;		
	}
	
	/**
	 * Constructor
	 */
	CFileTempUtilities(CResources aResources, String aName, byte[] aBlobData) throws Exception
	{
		this(aResources, aName) ;
			
		// A null or empty blob leaves the temp file created but empty.
		this.copyInLocalTempFile(aBlobData) ;	
	}
	
	/**
	 * Constructor
	 */
	CFileTempUtilities(CResources aResources, String aName, String aUrlSource, String aProxyAuthorization) throws Exception
	{
		this(aResources, aName) ;
		
		// Must be set before the copy, because copyInLocalTempFile reads hasProxyAuthorization
		// while opening the connection.
		this.setProxyAuthorization(aProxyAuthorization) ;
		
		this.copyInLocalTempFile(aUrlSource) ;	
	}
	
	/**
	 * addDescrInSB
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LIB_NAME, this.getName());
		CStringFacilities.addInStringDescr(aSB, LIB_FILENAME, this.getFileName());
		CStringFacilities.addInStringDescr(aSB, LIB_TEMPFILEURL, this.getTempFileUrl());
		
		return aSB ;
	}

	/**
	 * addDescrInTB
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LIB_NAME, this.getName());
		aTB.appendDescr(LIB_FILENAME, this.getFileName());
		aTB.appendDescr(LIB_TEMPFILEURL, this.getTempFileUrl());
		
		return aTB ;		
	}
	
	/**
	 * destroy
	 * @throws Exception
	 */
	public void destroy() throws Exception
	{		
	}
	
	/**
	 * buildFileName
	 * @param aName
	 * @return fileName
	 */
	private String buildFileName(String aName)
	{
		StringBuilder wSB = new StringBuilder() ;

		// Example: name "report.pdf", counter 3 gives "report_3_" followed by the date string. The
		// separators, counter and date also keep the prefix long enough for File.createTempFile's
		// three-character minimum, even when the stem is empty.
		wSB.append(this.stripExtension(aName)) ;
		
		wSB.append('_') ;
		wSB.append(CFileTempCompteur.getNext()) ;
		
		wSB.append('_') ;
		wSB.append(CFileTempDate.getDate()) ;
		
		return wSB.toString() ;
	}
	
	/**
	 * copyInLocalTempFile a tempFile with a copy of the blob array
	 * @param aBlobData
	 */
	private void copyInLocalTempFile(byte[] aBlobData) throws Exception 
	{		
		// Nothing is opened or written for null or zero-length data.
		if(aBlobData != null && aBlobData.length > 0)
		{
			try
			{
				ByteArrayInputStream wBAIS = new ByteArrayInputStream(aBlobData) ;
				
				DataInputStream wDISSource = new DataInputStream(wBAIS) ;
		      
				// The buffer collects the single-byte writes into larger file writes; the data
				// reaches the file only when wDOSCopy is closed.
				BufferedOutputStream wBOS = new BufferedOutputStream(this.getTempFileOutputStream()) ;		    
				DataOutputStream wDOSCopy  = new DataOutputStream(wBOS);
		    
				try
				{
					while (true) wDOSCopy.writeByte(wDISSource.readByte());
				}
				catch(EOFException wException)
				{
					wDISSource.close();
					wDOSCopy.close();
				}  
			}
			catch(Exception wException)
			{
				// Any failure during the blob copy is reported as IO_ERROR with the blob length
				// and the temp file path.
				String wMess = this.pResources.getMessage(MESS_CANT_COPY_BLOB, String.valueOf(aBlobData.length), this.getFile().getAbsolutePath());
				throw new CMailException(CFileTempUtilException.IO_ERROR, wMess, wException) ;
			}
		}
	}
	
	/**
	 * copyInLocalTempFile a tempFile with a copy of the aUrlSource stream
	 * @param aUrlSource
	 */
	private void copyInLocalTempFile(String aUrlSource) throws Exception 
	{		
		try
		{
		    URL wURLSource = new URL(aUrlSource) ;
		    URLConnection wURLCSource = wURLSource.openConnection();
			
			// Only a null value means no header; any non-null string, empty or not, is sent.
			if(this.hasProxyAuthorization() == true)
			{
				wURLCSource.setRequestProperty(LIB_PROXY_AUTHORIZATION, this.getProxyAuthorization());
			}	
	
		    wURLCSource.connect();
		    DataInputStream wDISSource = new DataInputStream(wURLCSource.getInputStream());
		    
		    DataOutputStream wDOSCopy  = new DataOutputStream(new BufferedOutputStream(this.getTempFileOutputStream()));
		    
		    try
		    {
		    	while (true) wDOSCopy.writeByte(wDISSource.readByte());
		    }
		    catch(EOFException wException)
		    {
		    	wDISSource.close();
		    	wDOSCopy.close();
		    } 
		}
		catch(MalformedURLException wException)
		{
			String wMess = this.pResources.getMessage(MESS_MALFORMED_URL, aUrlSource);
			throw new CMailException(CFileTempUtilException.MALFORMED_URL, wMess, wException) ;
		}
		catch(FileNotFoundException wException)
		{
			String wMess = this.pResources.getMessage(MESS_FILE_NOT_FOUND, this.getFile().getAbsolutePath());
			throw new CMailException(CFileTempUtilException.FILE_NOT_FOUND, wMess, wException) ;
		}
		catch(IOException wException)
		{
			String wMess = this.pResources.getMessage(MESS_IO_ERROR, aUrlSource, this.getFile().getAbsolutePath());
			throw new CMailException(CFileTempUtilException.IO_ERROR, wMess, wException) ;
		}
	}
	
	/**
	 * getFile
	 * @return File
	 */
	File getFile()
	{
		return this.pFile ;
	}	
	
	/**
	 * getFileName
	 */
	String getFileName()
	{
		return this.pFileName ;
	}

	/**
	 * getName
	 */
	String getName()
	{
		return this.pName ;
	}
	
	/**
	 * getProxyAuthorization
	 */
	String getProxyAuthorization()
	{
		return this.pProxyAuthorization ;
	}	
	
	/**
	 * getTempFileOutputStream
	 */
	private FileOutputStream getTempFileOutputStream() throws Exception
	{
		// Each call opens a new stream that truncates the temp file.
		return new FileOutputStream(this.getFile()) ;		
	}
	
	/**
	 * getTempFileUrl
	 */
	String getTempFileUrl()
	{
		return PROTOCOL_TEMP_FILE+this.getFile().getAbsolutePath() ;		
	}
	
	
	/**
	 * hasProxyAuthorization
	 */
	boolean hasProxyAuthorization()
	{
		return this.getProxyAuthorization() != null ;
	}	
	
	/**
	 * init
	 * @param aName
	 * @throws Exception
	 */
	private void init(String aName) throws Exception
	{
		// The file name must be built before createTempFile, which adds its own random part and
		// the ".tmp" suffix in the default temp directory.
		this.setFileName(this.buildFileName(aName));
		
		//Exception Creating a file
		this.setFile(File.createTempFile(this.getFileName(), EXT_TEMP_FILE));
		
		// The file stays on disk while the JVM runs and is removed only at normal JVM exit.
		this.getFile().deleteOnExit() ;
	}
	
	/**
	 * setFile
	 */
	void setFile(File aFile)
	{
		this.pFile = aFile ;
	}	
	
	/**
	 * setFileName
	 * @param aFileName
	 */
	void setFileName(String aFileName)
	{
		this.pFileName = aFileName ;
	}
	
	/**
	 * setName
	 * @param aName
	 */
	void setName(String aName)
	{
		this.pName = aName ;
	}
	/**
	 * setProxyAuthorization
	 * @param aProxyAuthorization
	 */
	void setProxyAuthorization(String aProxyAuthorization)
	{
		this.pProxyAuthorization = aProxyAuthorization ;
	}	
	
	/**
	 * stripExtension Remove the extension
	 * @param aName
	 * @return the name up to its first '.'
	 */
	private String stripExtension(String aName)
	{		
		// Cuts at the first dot: "archive.tar.gz" gives "archive", ".profile" gives an empty stem,
		// and a name with no dot is returned unchanged.
		int wPos = aName.indexOf('.') ;
		if(wPos > -1)
		{
			aName = aName.substring(0, wPos) ;
		}
		
		return aName ;
	}
}
